/*
 * Adds a fragment to an activity's container and commits the transaction at once. When
 * showExisting is set and a fragment with the tag made from this fragment's class is already
 * attached, that fragment is reused and returned instead of the one passed in.
 */
package sdk.tordavia.common.ui.utilities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import sdk.tordavia.common.CDLog;

/**
 * Generic utilities for helping with Activities
 */
public class ActivityUtil {

	public static Fragment showFragment(Activity parentActivity, int container, Fragment frag, Bundle args, boolean showExisting) {
		String tag = CDLog.makeLogTag(frag.getClass());
		FragmentTransaction trans = parentActivity.getFragmentManager().beginTransaction();
		boolean replace = false;
		if (showExisting) {
			Fragment tprev = parentActivity.getFragmentManager().findFragmentByTag(tag);
			if (tprev != null) {
				replace = true;
				frag = tprev;
			}
		}
		// Arguments go only to a newly added fragment; a reused one keeps its own.
		if (args != null && !replace)
			frag.setArguments(args);

		if (frag != null && replace)
			trans.replace(container, frag, tag);
		else
			trans.add(container, frag, tag);
		
		trans.commit();
		return frag;
	}
}
