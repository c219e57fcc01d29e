/*
 * Represents one node of subtitle text: optional text of its own followed by child fragments, plus
 * flags for new line, break, span and space preservation, and an optional style. getFullText
 * flattens the node and its children depth-first and caches the result on each node. Subtitle uses
 * isNewLine and getFullText when it joins its top-level fragments.
 */
package com.obmelia.drmagent.v2.subtitles;

import com.obmelia.drmagent.v2.internal.utils.Assertions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TextFragment
{

	private boolean _newLine;
	private Style _style;
	private boolean _preserveSpace;
	private List<TextFragment> _textFragments;
	private boolean _break;
	private boolean _span;
	private String _text;
	private String _cachedText;

	public String getText()
	{
		return _text;
	}

	public TextFragment()
	{
		super();
	}

	public TextFragment( String string )
	{
		super();
		Assertions.checkArgument( string != null );
		_text = string;
	}

	public void addTextFragment( TextFragment textFragment )
	{
		Assertions.checkArgument( textFragment != null );
		// The child list is created only on the first add, so a fragment without children holds no
		// list.
		if ( _textFragments == null )
		{
			_textFragments = new ArrayList<TextFragment>();
		}
		_textFragments.add( textFragment );
	}

	public boolean isNewLine()
	{
		return _newLine;
	}

	public void setNewLine( boolean newLine )
	{
		_newLine = newLine;
	}

	public String getFullText()
	{
		// The fragment's own text comes first, then each child's full text in insertion order,
		// with no separators: text "A" with children "b" and "c" gives "Abc".
		if ( _cachedText == null )
		{
			StringBuilder stringBuilder = new StringBuilder();
			// A fragment from the no-arg constructor has null text, which is skipped.
			if ( _text != null )
			{
				stringBuilder.append( _text );
			}

			if ( _textFragments != null && !_textFragments.isEmpty() )
			{
				for ( TextFragment textFragment : _textFragments )
				{
					stringBuilder.append( textFragment.getFullText() );
				}
			}
			_cachedText = stringBuilder.toString();
		}
		return _cachedText;
	}

	public void setPreserveSpace( boolean preserveSpace )
	{
		_preserveSpace = preserveSpace;
	}

	public boolean isPreserveSpace()
	{
		return _preserveSpace;
	}

	public List<TextFragment> getTextFragments()
	{
		// Collections.emptyList is immutable, so before the first addTextFragment callers cannot
		// add children through this list.
		return _textFragments == null ? Collections.<TextFragment> emptyList() : _textFragments;
	}

	public void setStyle( Style style )
	{
		_style = style;
	}

	public Style getStyle()
	{
		return _style;
	}

	public void setBreak( boolean b )
	{
		_break = b;

	}

	public boolean hasBreak()
	{
		return _break;
	}

	public void setSpan( boolean span )
	{
		this._span = span;
	}

	public boolean hasSpan()
	{
		return _span;
	}
}
