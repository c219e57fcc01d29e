/*
 * Click handler that makes a list of checkboxes act as a single choice. The clicked box is checked
 * and all others are unchecked.
 */
package app.tordavia.shared.listeners;

import android.view.View;
import android.widget.CheckBox;

import java.util.List;

public class SingleSelectionOnClickListener implements View.OnClickListener
{
	protected final int filterValue;
	private final List<CheckBox> checkBoxes;

	public SingleSelectionOnClickListener(int filterValue, List<CheckBox> checkBoxes)
	{
		this.filterValue = filterValue;
		this.checkBoxes = checkBoxes;
	}

	@Override
	public void onClick(View checkBoxView)
	{
		for (CheckBox checkbox : this.checkBoxes)
		{
			// This is an identity comparison: if the clicked view is not in the list, every box
			// ends up unchecked.
			checkbox.setChecked(checkBoxView == checkbox);
		}
	}
}
