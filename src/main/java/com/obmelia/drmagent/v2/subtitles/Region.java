package com.obmelia.drmagent.v2.subtitles;

/**
 * A TTML layout region: an identifier and the style that applies to the content shown in it.
 */
public class Region
{
	public String mId;

	public Style mStyle;

	public Region()
	{
		super();
	}

	/**
	 * Applies the given parent region to this region: style attributes that are not set here are
	 * taken from the parent's style.
	 *
	 * @param parentRegion
	 */
	public void apply( Region parentRegion )
	{
		if ( mStyle == null )
		{
			mStyle = new Style();
		}
		if ( parentRegion.mStyle != null )
		{
			mStyle.apply( parentRegion.mStyle );
		}
	}
}
