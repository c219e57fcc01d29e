/*
 * Exposes the LinearLayout used as the swim lane container.
 */
package app.tordavia.shared.interfaces;

import android.widget.LinearLayout;

public interface ISwimLaneContainer {
    public LinearLayout getSwimLaneContainer();
}
