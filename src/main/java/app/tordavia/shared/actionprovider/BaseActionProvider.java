/*
 * An ActionProvider that supplies no action view of its own; subclasses can override
 * onCreateActionView.
 */
package app.tordavia.shared.actionprovider;

import android.content.Context;
import android.view.ActionProvider;
import android.view.View;

public class BaseActionProvider extends ActionProvider{

    public BaseActionProvider(Context context) {
        super(context);
    }

    @Override
    public View onCreateActionView() {
        return null;
    }
}
