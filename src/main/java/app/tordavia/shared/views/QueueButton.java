/*
 * An ImageButton whose icon shows either the remove or the add watchlist image, chosen by the
 * Action passed to setAction.
 */
package app.tordavia.shared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import app.tordavia.shared.R;

public class QueueButton extends ImageButton {

    public enum Action {
        ADD,
        REMOVE
    }

    public QueueButton(Context context) {
        super(context);
    }

    public QueueButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QueueButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAction(Action action)
    {
        // The action must not be null; any value other than REMOVE, which here means ADD, gets the
        // add icon.
        if(action.equals(Action.REMOVE))
        {
            this.setImageResource(R.drawable.removewatchlisticon);
        }else {
            this.setImageResource(R.drawable.addwatchlisticon);
        }
    }
}
