/*
 * Holds one timed subtitle cue. The text comes from a plain string, a SpannableStringBuilder or a
 * list of TextFragment, and the cue may also carry a name, image, style and discardable flag.
 * getFullText derives plain text from whichever source is present and caches it. addTextFragment
 * clears that cache. Ordering uses the interval, and equality and hashing use the interval and the
 * derived text.
 */
package com.obmelia.drmagent.v2.subtitles;

import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class Subtitle implements Comparable<Subtitle>
{

	/**
	 * A single shared instance with the range 0 to 0 and null text; its setters change it for
	 * every holder.
	 */
	public static final Subtitle NO_SUBTITLE = new Subtitle();

	/**
	 * Holds text from the string constructor or text derived by getFullText; null means it must be
	 * derived.
	 */
	private String _cachedText;
	private Interval _interval;
	private List<TextFragment> _textFragments = new ArrayList<TextFragment>();
	private String _name;
	private byte[] _image;
	private boolean _discardable;

	private Style _style;


	private SpannableStringBuilder _spannableStringBuilder;


	public Subtitle( Interval interval, String text )
	{
		_cachedText = text;
		_interval = interval;
	}

	public Subtitle( Interval interval, SpannableStringBuilder spannableStringBuilder )
	{
		_spannableStringBuilder = spannableStringBuilder;
		_interval = interval;
	}

	public Subtitle()
	{
		this( new Interval( 0, 0 ), (String) null );
	}

	public String getName()
	{
		return _name;
	}


	public String getFullText()
	{
		// The sources are tried in order: cached text, then the spannable, then the fragments.
		// With no fragments it returns null and caches nothing.
		if ( _cachedText == null )
		{
			if(_spannableStringBuilder!=null)
			{
				_cachedText =  _spannableStringBuilder.toString();
			}
			else
			{
				if ( _textFragments == null || _textFragments.isEmpty())
				{
					return _cachedText;
				}

				StringBuilder stringBuilder = new StringBuilder();
				ListIterator<TextFragment> textFragmentIt=_textFragments.listIterator();
				while ( textFragmentIt.hasNext() )
				{
					TextFragment textFragment = textFragmentIt.next();
					String fullText = textFragment.getFullText();
					// For example, fragments "Hello" and "world", with the new-line flag on
					// "world", join as "Hello world".
					if(textFragment.isNewLine())// a new line is joined with a space
					{
						stringBuilder.append( ' ' );
					}
					stringBuilder.append( fullText );
				}

				_cachedText = stringBuilder.toString();
			}

		}
		return _cachedText;
	}

	public SpannableStringBuilder getSpannableStringBuilder()
	{
		return _spannableStringBuilder;
	}
	public List<TextFragment> getTextFragments()
	{
		return _textFragments;
	}

	public Interval getInterval()
	{
		return _interval;
	}

	@Override
	public String toString()
	{
		return _interval.getStart() + " - " + _interval.getEnd() + ": " + getFullText();
	}

	@Override
	public int compareTo( Subtitle another )
	{
		// Reverses the Interval order, so subtitles sort by end ascending: an end of 500 comes
		// before an end of 900.
		return another._interval.compareTo( _interval );
	}

	@Override
	public boolean equals( Object o )
	{
		if ( this == o )
		{
			return true;
		}
		if ( !(o instanceof Subtitle) )
		{
			return false;
		}

		Subtitle subtitle = (Subtitle) o;

		// getFullText may fill the text cache as a side effect of comparing.
		if ( getFullText() != null ? !getFullText().equals( subtitle.getFullText() ) : subtitle.getFullText() != null )
		{
			return false;
		}
		return !(_interval != null ? !_interval.equals( subtitle._interval ) : subtitle._interval != null);

	}

	@Override
	public int hashCode()
	{
		int result = getFullText() != null ? getFullText().hashCode() : 0;
		result = 31 * result + (_interval != null ? _interval.hashCode() : 0);
		return result;
	}

	public void addTextFragment( TextFragment textFragment )
	{
		_textFragments.add( textFragment );
		// Cleared so that the next getFullText rebuilds the text from the fragments. This also
		// drops text given to the string constructor, though a spannable still takes precedence.
		_cachedText = null;
	}

	public void setInterval( Interval interval )
	{
		_interval = interval;
	}

	public void setStyle( Style style )
	{
		_style = style;
	}

	public Style getStyle()
	{
		return _style;
	}


	public void setName( String name )
	{
		_name = name;
	}

	public void setImage( byte[] image )
	{
		_image = image;
	}

	public byte[] getImage()
	{
		return _image;
	}

	public boolean isDiscardable()
	{
		return _discardable;
	}

	public void setDiscardable( boolean discardable )
	{
		_discardable = discardable;
	}
}
