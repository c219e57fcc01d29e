package app.tordavia.shared.settings;

/**
 * Filter Options that lets you set a display name, the value of
 * the filter option and whether or not the filter option should
 * be shown in a dialog checked by default.
 */
public class FilterDialogOption {
	/**
	 * value is the filter code collected by checkedValues. checked is overwritten by
	 * resetToDefaults.
	 */
	public String name;
	public int value;
	public boolean checked;
	
	public FilterDialogOption(String name, int value, boolean checked) {
		this.name = name;
		this.value = value;
		this.checked = checked;
	}
}
