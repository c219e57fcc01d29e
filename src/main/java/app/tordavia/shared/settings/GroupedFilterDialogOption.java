/*
 * Adds a group name and a type to a filter option so that options can be sorted into groups.
 * GENRE, RATING and LOCKER name the type values, but the constructor accepts any int.
 */
package app.tordavia.shared.settings;

/**
 * We use GroupedFilterDialogOptions to categorize FilterDialogOptions
 *
 */
public class GroupedFilterDialogOption extends FilterDialogOption {
	protected String mGroupName;
	protected int mType;
	public static final int GENRE = 1;
	public static final int RATING = 2;
	public static final int LOCKER = 3;

	public GroupedFilterDialogOption(String mTitle, Integer mValue,
			boolean mIsChecked, int groupType, String groupName) {
		// The Integer value is unboxed into the int field, so a null value throws
		// NullPointerException.
		super(mTitle, mValue, mIsChecked);
		mGroupName = groupName;
		mType = groupType;
	}
	public String getGroupName() {
		return mGroupName;
	}
	public int getType() {
		return mType;
	}
}
