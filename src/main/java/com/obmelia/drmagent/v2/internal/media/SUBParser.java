/*
 * Parses subtitle lines of the form {startFrame}{endFrame}text into Subtitle objects. After
 * decoding the bytes by their byte order mark, each matching line is converted from frame numbers
 * to milliseconds at a fixed 25 frames per second, and timeStampOffset is added. Null input, or
 * input with no matching lines, returns null.
 */
package com.obmelia.drmagent.v2.internal.media;

import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.subtitles.Interval;
import com.obmelia.drmagent.v2.subtitles.Subtitle;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SUBParser
{
    private static String TAG= SUBParser.class.getSimpleName();

    private static final double framesPerSecond= 25f;

    /**
     * 1000 / 25 gives 40 milliseconds per frame.
     */
    private static final double framesToMillisecondsRatio= 1000f / framesPerSecond;

    /**
     * Parses supplied raw subtitle data
     * @return List of parsed Subtitle objects if parsing succeeds, otherwise null
     */
    public static ArrayList<Subtitle> parseSubtitles( final byte[] rawSubtitles, final long timeStampOffset ) throws Exception
    {
        ArrayList<Subtitle> result= null;

        if( rawSubtitles != null )
        {
            //Pattern for parsing ALL required subtitle fields
            final Pattern SUBTITLE_PATTERN = Pattern.compile( "\\{(\\d+)\\}\\{(\\d+)\\}(?:\\{[^\\}]*\\})*(.+)$", Pattern.MULTILINE );

            final String subtitleStr;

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

            final Matcher matcher= SUBTITLE_PATTERN.matcher( subtitleStr );

            result= new ArrayList<Subtitle>();//Subtitles initially empty

            while( matcher.find() )
            {
                // For {25}{50} with an offset of 1000, the start is 1000 + 25 × 40 = 2000 and the
                // end is 1000 + 50 × 40 = 3000.
                final int start= ( int )timeStampOffset + ( int )( Integer.parseInt( matcher.group( 1 ) ) * framesToMillisecondsRatio );
                final int end= ( int )timeStampOffset + ( int )( Integer.parseInt( matcher.group( 2 ) ) * framesToMillisecondsRatio );

                // Leftover braced groups are stripped and each pipe becomes CRLF; unlike the SRT
                // path, the text is not trimmed.
                final Subtitle s= new Subtitle( new Interval( start, end ), matcher.group( 3 ).replaceAll( "\\{.*?\\}", "" ).replaceAll( "\\|", "\r\n" ) );

                result.add( s );

                if( DRMUtilities.isLoggableV() )
                {
                    DRMUtilities.v( TAG, "Adding subtitle: " + s );
                }
            }

            //Null return in all fail cases please
            if( result.isEmpty() )
            {
                // An empty list becomes null, so callers get null both when no lines matched and
                // when the input was null.
                result= null;
            }
        }
        return result;
    }
}
