/*
 * Shows each ISwimLaneItem in a SwimLaneView whose orientation and optional text color come from
 * this adapter, and reuses recycled views when the list supplies them.
 */
package app.tordavia.shared.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import app.tordavia.shared.interfaces.ISwimLaneItem;
import app.tordavia.shared.views.SwimLaneView;

import java.util.List;

public class SwimLaneAdapter extends ArrayAdapter<ISwimLaneItem>
{
    /**
     * A value of 0 means no color was set, so getView leaves the view's own color; as a result a
     * color whose int value is 0 cannot be applied.
     */
    private int textColor = 0;
    /**
     * Read only when a new view is created, so changing it later does not affect views that are
     * recycled.
     */
    public boolean isVertical = true;

    public SwimLaneAdapter(Context context, int resource, int textViewResourceId, List<ISwimLaneItem> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public SwimLaneAdapter(Context context, int resource, int textViewResourceId, List<ISwimLaneItem> objects, boolean isVertical) {
        super(context, resource, textViewResourceId, objects);
        this.isVertical = isVertical;
    }


    public void setTextColor(int color) {this.textColor = color;}
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        // The cast holds only while every recycled row in this list was created by this adapter.
        SwimLaneView view = (SwimLaneView)convertView;

        if (view == null){
            view = new SwimLaneView(this.getContext(), isVertical);
        }
        if(textColor != 0){
            view.setTextColor(textColor);
        }
        view.setContent(this.getItem(position));
        return view;
    }
}
