/*
 * Turns raw subtitle bytes into Subtitle objects timed in milliseconds. The bytes are decoded by
 * their byte order mark, then split into blocks at blank lines. Each block is matched against
 * SUBTITLE_PATTERN to get a start time, an end time and the text. parseTimeStamp converts both
 * times, and timeStampOffset is added to each. Null input gives null, while input with no matching
 * blocks gives an empty list.
 */
package com.obmelia.drmagent.v2.internal.media;

import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.subtitles.Interval;
import com.obmelia.drmagent.v2.subtitles.Subtitle;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public  class SRTParser
{    
    private static String TAG= SRTParser.class.getSimpleName();

    //Regexp for parsing timestamp instance
    public static final Pattern DIGIT_PATTERN = Pattern.compile( "\\d+" );

    //Regexp for parsing ALL required subtitle fields
    public static final Pattern SUBTITLE_PATTERN = Pattern.compile( "(?:^.*$)?((?:\\d+:)?\\d+:\\d+(?:,|\\.)\\d+) --> ((?:\\d+:)?\\d+:\\d+(?:,|\\.)\\d+).*?$(.*)", Pattern.MULTILINE | Pattern.DOTALL );

    /**
     * @param timeStampOffset This offset is the offset in milliseconds, typically a time period of a media chunk to help calculate the exact time when this subtitle must appear on player
     */
    public static List<Subtitle> parseSubtitles( final byte[] rawSubtitles, final long timeStampOffset ) throws Exception
    {
        List<Subtitle> result= null;

        if( rawSubtitles != null )
        {
            final String subtitleStr;

            // The detected byte order mark picks the charset; with no mark the platform default
            // charset is used.
            final UTFBomMarker utfBomMarker= UTFBomMarker.resolveBOM( rawSubtitles );

            switch( utfBomMarker )
            {
                case UTF32_LE:
                case UTF32_BE:
                    subtitleStr= new String( rawSubtitles, "UTF-32" );
                    break;

                case UTF16_LE:
                case UTF16_BE:
                    subtitleStr= new String( rawSubtitles, "UTF-16" );
                    break;

                case UTF8:
                    subtitleStr= new String( rawSubtitles, "UTF-8" );
                    break;

                default:
                    subtitleStr= new String( rawSubtitles );
                    break;
            }

            // Two or more line breaks in a row, optionally with CR or whitespace between them,
            // separate blocks, so each blank-line gap ends one cue.
            final String[] subs= subtitleStr.split( "(\\r?\\n\\s*){2,}" );

            result= new ArrayList<Subtitle>();

            for( int i= 0; i < subs.length; i ++ )
            {
                final Matcher matcher= SUBTITLE_PATTERN.matcher( subs[i] );

                // A block with no "start --> end" line is skipped and adds nothing to the result.
                if( matcher.find() )
                {
                    // The offset is cast to int before adding, so only its low 32 bits count.
                    final int start= ( int )timeStampOffset + parseTimeStamp( matcher.group( 1 ) );
                    final int end= ( int )timeStampOffset + parseTimeStamp( matcher.group( 2 ) );

                    // Tags in angle brackets are removed, each pipe becomes a CRLF line break, and
                    // the text is trimmed.
                    final Subtitle s= new Subtitle( new Interval( start, end ), matcher.group( 3 ).replaceAll( "(?s)<.*?>", "" ).replaceAll( "\\|", "\r\n" ).trim() );

                    result.add( s );

                    if( DRMUtilities.isLoggableV() )
                    {
                        DRMUtilities.v( TAG, "Adding subtitle: " + s );
                    }
                }
            }
        }

        return result;
    }

    /**
     * Sums the digit groups of a timestamp, weighting them as hours, minutes, seconds and
     * milliseconds.
     */
    private static int parseTimeStamp( final String timeStampString )
    {
        final Matcher matcher= DIGIT_PATTERN.matcher( timeStampString );

        final int[] multipliers= new int[] { 3600000, 60000, 1000, 1 };

        int res= 0;

        //Short timestamps have no hour part
        int i= timeStampString.length() < 10 ? 1 : 0;
        
        // "01:02:03,456" is 12 characters long, so weighting starts at hours: 3600000 + 120000 +
        // 3000 + 456 = 3723456. "02:03,456" is 9 characters, so weighting starts at minutes:
        // 120000 + 3000 + 456 = 123456. The fraction's digits are added as plain milliseconds, so
        // ",5" adds 5.
        while( matcher.find() )
        {
            res+= ( multipliers[i++] * Integer.parseInt( matcher.group() ) );
        }

        return res;
    }
}
