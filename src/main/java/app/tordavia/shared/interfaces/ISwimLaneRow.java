/*
 * A swim lane row with a read-only category id, editable title text and URL, and its list of
 * items.
 */
package app.tordavia.shared.interfaces;

import java.util.List;

public interface ISwimLaneRow {
    public Integer getCategoryID();
    public void setTitleText(String text);
    public void setTitleUrl(String url);
    public String getTitleText();
    public String getTitleUrl();
    public List<ISwimLaneItem> getItems();
    public void setItems(List<ISwimLaneItem> items);

}
