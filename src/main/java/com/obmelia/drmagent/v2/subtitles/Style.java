/*
 * Holds the optional presentation attributes of a subtitle or text fragment, where a null field
 * means the attribute is unset. apply and the copy constructor fill unset fields from a parent
 * style. Applying each ancestor in turn therefore resolves inherited values. The nested enums give
 * the allowed values, and three of them parse camel-case names. equals and hashCode compare styles
 * by field values rather than by identity.
 */
package com.obmelia.drmagent.v2.subtitles;

import com.obmelia.drmagent.v2.internal.DRMUtilities;

import java.util.List;

public class Style
{

	public String mBackgroundColor;

	public String mId;

	public String mFontFamily;

	public String mFontSize;

	public FontStyle mFontStyle;

	public FontWeight mFontWeight;

	public Integer mLineHeight;

	public String mColor;

	public String mTextOutline;

	public Direction mDirection;

	public TextAlign mTextAlign;

	public List<TextDecoration> mTextDecoration;

	public Display mDisplay;

	public DisplayAlign mDisplayAlign;

	public String mPadding;

	public WrapOption mWrapOption;

	public WritingMode mWritingMode;

	public Integer mZIndex;

	public ShowBackground mShowBackground;

	public String mOrigin;

	public String mExtent;

	public Visibility mVisibility;

	public Float mOpacity;

	public Style()
	{
		// Leaves every field null, so the style sets no attribute of its own.
		super();
	}

	/**
	 * Creates a new Style object based on the given parent style
	 * @param parentStyle
	 */
	public Style( Style parentStyle )
	{
		DRMUtilities.DEFENSE( "parentStyle", parentStyle );
		// Every field starts null here, so apply copies each field it handles straight from
		// parentStyle.
		apply( parentStyle );
	}

	/**
	 * Applies the given parent style to this style instance.
	 * 	
	 * @param parentStyle
	 */
	public void apply( Style parentStyle )
	{
		// Only fields still null on this instance take the parent's value, so values already set
		// are kept. Applying the nearest ancestor first and farther ones after gives the nearest
		// value precedence. mId, mLineHeight, mDirection, mDisplay and mWritingMode are not
		// copied. parentStyle is dereferenced directly, so it must not be null.
		if ( mBackgroundColor == null )
		{
			mBackgroundColor = parentStyle.mBackgroundColor;
		}
		if ( mColor == null )
		{
			mColor = parentStyle.mColor;
		}
		if ( mFontFamily == null )
		{
			mFontFamily = parentStyle.mFontFamily;
		}
		if ( mFontStyle == null )
		{
			mFontStyle = parentStyle.mFontStyle;
		}
		if ( mFontSize == null )
		{
			mFontSize = parentStyle.mFontSize;
		}
		if ( mFontWeight == null )
		{
			mFontWeight = parentStyle.mFontWeight;
		}
		if ( mZIndex == null )
		{
			mZIndex = parentStyle.mZIndex;
		}
		if ( mTextAlign == null )
		{
			mTextAlign = parentStyle.mTextAlign;
		}
		if ( mDisplayAlign == null )
		{
			mDisplayAlign = parentStyle.mDisplayAlign;
		}
		if ( mShowBackground == null )
		{
			mShowBackground = parentStyle.mShowBackground;
		}
		if ( mOrigin == null )
		{
			mOrigin = parentStyle.mOrigin;
		}
		if ( mExtent == null )
		{
			mExtent = parentStyle.mExtent;
		}
		if ( mTextDecoration == null)
		{
			// Assigns the same list reference, so both styles then share one list and a change
			// made through either is seen by both.
			mTextDecoration = parentStyle.mTextDecoration;
		}
		if ( mTextOutline == null )
		{
			mTextOutline = parentStyle.mTextOutline;
		}
		if (mVisibility == null){
			mVisibility=parentStyle.mVisibility;
		}
		if (mOpacity == null){
			mOpacity = parentStyle.mOpacity;
		}
		if (mWrapOption == null){
			mWrapOption = parentStyle.mWrapOption;
		}
		if(mPadding==null){
			mPadding=parentStyle.mPadding;
		}

	}

	public enum Direction
	{
		RTL, LTR;
	}

	public enum DisplayAlign
	{
		BEFORE, CENTER, AFTER;
	}

	public enum Display
	{
		AUTO, NONE;
	}

	public enum FontStyle
	{
		NORMAL, ITALIC, OBLIQUE;
	}

	public enum FontWeight
	{
		NORMAL, BOLD;
	}

	public enum TextDecoration
	{
		NONE, UNDERLINE, NO_UNDERLINE, LINE_THROUGH, NO_LINETHROUGH, OVERLINE, NO_OVERLINE;

		/**
		 * Camel-case names are mapped explicitly because upper-casing drops the word break:
		 * "lineThrough" would become LINETHROUGH, which matches no constant. Simple names pass
		 * through valueOf, so "underline" becomes UNDERLINE. A null string throws
		 * NullPointerException at toUpperCase, and an unknown name makes valueOf throw
		 * IllegalArgumentException.
		 */
		public static TextDecoration fromString( String string )
		{
			if ( "lineThrough".equals( string ) )
			{
				return LINE_THROUGH;
			}
			else if ( "noLineThrough".equals( string ) )
			{
				return NO_LINETHROUGH;
			}
			else if ( "noUnderline".equals( string ) )
			{
				return NO_UNDERLINE;
			}
			else if ( "noOverline".equals( string ) )
			{
				return NO_OVERLINE;
			}
			else
			{
				return valueOf( string.toUpperCase() );
			}
		}
	}

	public enum TextAlign
	{
		LEFT, CENTER, RIGHT, START, END;
	}

	public enum ShowBackground
	{
		ALWAYS, WHEN_ACTIVE;
		/**
		 * "whenActive" is mapped by hand; "always" upper-cases to ALWAYS; null or unknown input
		 * throws as in TextDecoration.fromString.
		 */
		public static ShowBackground fromString( String string )
		{
			if ( "whenActive".equals( string ) )
			{
				return WHEN_ACTIVE;
			}
			else
			{
				return valueOf( string.toUpperCase() );
			}
		}

	}

	public enum WrapOption
	{
		WRAP, NO_WRAP;
		/**
		 * "noWrap" is mapped by hand; "wrap" upper-cases to WRAP; null or unknown input throws as
		 * in TextDecoration.fromString.
		 */
		public static WrapOption fromString( String wrapOption )
		{
			if ( "noWrap".equals(wrapOption))
			{
				return NO_WRAP;
			}
			else
			{
				return valueOf( wrapOption.toUpperCase() );
			}
		}


	}

	public enum WritingMode
	{
		LRTB, RLTB, TBRL, TBLR, LR, RL, TB;
	}



	public enum Visibility
	{
		VISIBLE,HIDDEN
	}



	@Override
	public String toString()
	{

		return "Style{" + "mBackgroundColor='" + mBackgroundColor + '\'' + ", mId='" + mId + '\'' + ", mFontFamily='"
				+ mFontFamily + '\'' + ", mFontSize='" + mFontSize + '\'' + ", mFontStyle=" + mFontStyle
				+ ", mFontWeight=" + mFontWeight + ", mLineHeight=" + mLineHeight
				+ ", mColor='" + mColor + '\'' + ", mTextOutline='" + mTextOutline + '\'' + ", mTextAlign=" + mTextAlign
				+ ", mDirection=" + mDirection + ", mTextDecoration=" + mTextDecoration + ", mDisplay=" + mDisplay
				+ ", mDisplayAlign=" + mDisplayAlign + ", mPadding='" + mPadding + '\'' + ", mWrapOption=" + mWrapOption
				+ ", mWritingMode=" + mWritingMode + ", mZIndex=" + mZIndex + "} " + super.toString();
	}

	@Override
	public boolean equals( Object o )
	{
		if ( this == o )
		{
			return true;
		}
		if ( !(o instanceof Style) )
		{
			return false;
		}

		Style style = (Style) o;

		// String and list fields are compared with equals, and a null field matches only null.
		if ( mBackgroundColor != null ? !mBackgroundColor.equals( style.mBackgroundColor ) : style.mBackgroundColor != null )
		{
			return false;
		}
		if ( mColor != null ? !mColor.equals( style.mColor ) : style.mColor != null )
		{
			return false;
		}
		// Enum fields are compared by reference, which is enough because each constant exists
		// once.
		if ( mDirection != style.mDirection )
		{
			return false;
		}
		if ( mDisplay != style.mDisplay )
		{
			return false;
		}
		if ( mDisplayAlign != style.mDisplayAlign )
		{
			return false;
		}
		if ( mExtent != null ? !mExtent.equals( style.mExtent ) : style.mExtent != null )
		{
			return false;
		}
		if ( mFontFamily != null ? !mFontFamily.equals( style.mFontFamily ) : style.mFontFamily != null )
		{
			return false;
		}
		if ( mFontSize != null ? !mFontSize.equals( style.mFontSize ) : style.mFontSize != null )
		{
			return false;
		}
		if ( mFontStyle != style.mFontStyle )
		{
			return false;
		}
		if ( mFontWeight != style.mFontWeight )
		{
			return false;
		}
		if ( mId != null ? !mId.equals( style.mId ) : style.mId != null )
		{
			return false;
		}
		if ( mLineHeight != null ? !mLineHeight.equals( style.mLineHeight ) : style.mLineHeight != null )
		{
			return false;
		}
		if ( mOrigin != null ? !mOrigin.equals( style.mOrigin ) : style.mOrigin != null )
		{
			return false;
		}
		if ( mPadding != null ? !mPadding.equals( style.mPadding ) : style.mPadding != null )
		{
			return false;
		}
		if ( mShowBackground != style.mShowBackground )
		{
			return false;
		}
		if ( mTextAlign != style.mTextAlign )
		{
			return false;
		}
		if ( mTextDecoration != null ? !mTextDecoration.equals( style.mTextDecoration ) : style.mTextDecoration != null )
		{
			return false;
		}
		if ( mTextOutline != null ? !mTextOutline.equals( style.mTextOutline ) : style.mTextOutline != null )
		{
			return false;
		}
		if ( mVisibility != style.mVisibility )
		{
			return false;
		}
		if ( mWrapOption != style.mWrapOption )
		{
			return false;
		}
		if ( mWritingMode != style.mWritingMode )
		{
			return false;
		}
		// Double negation: the result is true only when mZIndex values are equal or both null.
		return !(mZIndex != null ? !mZIndex.equals( style.mZIndex ) : style.mZIndex != null);

	}

	@Override
	public int hashCode()
	{
		// Folds each field with the multiplier 31, using 0 for null. Every field hashed here is
		// also compared in equals, so equal styles give equal hashes.
		int result = mId != null ? mId.hashCode() : 0;
		result = 31 * result + (mFontFamily != null ? mFontFamily.hashCode() : 0);
		result = 31 * result + (mFontSize != null ? mFontSize.hashCode() : 0);
		result = 31 * result + (mFontStyle != null ? mFontStyle.hashCode() : 0);
		result = 31 * result + (mFontWeight != null ? mFontWeight.hashCode() : 0);
		result = 31 * result + (mLineHeight != null ? mLineHeight.hashCode() : 0);
		result = 31 * result + (mColor != null ? mColor.hashCode() : 0);
		result = 31 * result + (mBackgroundColor != null ? mBackgroundColor.hashCode() : 0);
		result = 31 * result + (mTextOutline != null ? mTextOutline.hashCode() : 0);
		result = 31 * result + (mTextAlign != null ? mTextAlign.hashCode() : 0);
		result = 31 * result + (mDirection != null ? mDirection.hashCode() : 0);
		result = 31 * result + (mTextDecoration != null ? mTextDecoration.hashCode() : 0);
		result = 31 * result + (mDisplay != null ? mDisplay.hashCode() : 0);
		result = 31 * result + (mDisplayAlign != null ? mDisplayAlign.hashCode() : 0);
		result = 31 * result + (mPadding != null ? mPadding.hashCode() : 0);
		result = 31 * result + (mWrapOption != null ? mWrapOption.hashCode() : 0);
		result = 31 * result + (mWritingMode != null ? mWritingMode.hashCode() : 0);
		result = 31 * result + (mShowBackground != null ? mShowBackground.hashCode() : 0);
		result = 31 * result + (mOrigin != null ? mOrigin.hashCode() : 0);
		result = 31 * result + (mExtent != null ? mExtent.hashCode() : 0);
		result = 31 * result + (mZIndex != null ? mZIndex.hashCode() : 0);
		result = 31 * result + (mVisibility != null ? mVisibility.hashCode() : 0);
		return result;
	}
}
