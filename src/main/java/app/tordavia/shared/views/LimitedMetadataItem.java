/*
 * A plain record for one metadata entry: a type, a visibility flag, and either a display string or
 * a drawable resource id, depending on the constructor used. isImageItem marks the HD, SD, UV and
 * EXTERNAL_UV types, which LimitedMetadataView draws as icons.
 */
package app.tordavia.shared.views;

public class LimitedMetadataItem {

	public MetadataType mType;
	public boolean mVisibility;
	public String mDisplayString;
	public Integer mResourceId;

	public LimitedMetadataItem(MetadataType type, boolean visible, Integer resourceId) {
		mType = type;
		mVisibility = visible;
		mResourceId = resourceId;
	}

	public LimitedMetadataItem(MetadataType type, boolean visible, String displayString) {
		mType = type;
		mVisibility = visible;
		mDisplayString = displayString;
	}

	public String getDisplayString() {
		return mDisplayString;
	}

    public boolean isImageItem() {
        return (mType == MetadataType.HD ||
                mType == MetadataType.SD ||
                mType == MetadataType.UV ||
                mType == MetadataType.EXTERNAL_UV);
    }

	public enum MetadataType {
		RELEASE_YEAR, RUNTIME, RATING, CC, HD, SD, UV, EXTERNAL_UV
	}
}
