package app.tordavia.shared.settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter Option Group that lets you use FilterDialogOptions differently than
 * in a simple format. You can have selector groups, meaning grouped sets of
 * filter options that youre only allowed to pick one or many (allowMultipleSelection).
 */
public class FilterDialogOptionGroup {
	public String name;
	public boolean allowMultipleSelection;
	public List<FilterDialogOption> options = new ArrayList<FilterDialogOption>();
	public List<FilterDialogOptionGroup> subgroups = new ArrayList<FilterDialogOptionGroup>();
	public List<Integer> defaultValues = new ArrayList<Integer>();
    public String dataStoreKey;
	
	public FilterDialogOptionGroup(String key) {
        this.dataStoreKey = key;
	}
	public FilterDialogOptionGroup(String key, String name) {
        this.dataStoreKey = key;
		this.name = name;
	}
	/**
	 * Keeps the given list itself, so later changes by the caller show up in this group.
	 */
	public FilterDialogOptionGroup(String key, String name, List<FilterDialogOption> options) {
        this.dataStoreKey = key;
		this.name = name;
		this.options = options;
	}
	
	public List<Integer> checkedValues() {
		// Once any subgroup exists, this group's own options are left out and only subgroup values
		// are collected, recursively.
		return subgroups.isEmpty() ? checkedValuesFromOptions() : checkedValuesFromSubgroups();
	}

    // Allows the use of individual option of simply add a subgroup. Will never have options with subgroups.
	public void addOption(FilterDialogOption option) {
		options.add(option);
	}
	public void addSubgroup(String name, List<FilterDialogOption> options) {
		// Subgroups share the parent's dataStoreKey.
		FilterDialogOptionGroup newSubgroup = new FilterDialogOptionGroup(this.dataStoreKey, name, options);
		subgroups.add(newSubgroup);
	}
	public void addSubgroup(FilterDialogOptionGroup group) {
		subgroups.add(group);
	}
	public void setDefaultValues(List<Integer> values) {
		// Stored as given, not copied. resetToDefaults checks each option's value against this
		// list.
		defaultValues = values;
	}
	public void resetToDefaults() {
		// Branches on options being empty. Each subgroup then resets from its own defaultValues,
		// not this group's.
		if(options.isEmpty()) {
			for(FilterDialogOptionGroup group : subgroups)
				group.resetToDefaults();
		} else {
			for(FilterDialogOption option : options)
				option.checked = defaultValues.contains(option.value);
		}
	}
	
	private List<Integer> checkedValuesFromOptions() {
		List<Integer> out = new ArrayList<Integer>();
		for(FilterDialogOption input : options) {
			if(input.checked) out.add(input.value);
		}
		return out;
	}
	private List<Integer> checkedValuesFromSubgroups() {
		List<Integer> out = new ArrayList<Integer>();
		for(FilterDialogOptionGroup subgroup : subgroups) {
			out.addAll(subgroup.checkedValues());
		}
		return out;
	}
}
