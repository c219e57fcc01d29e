/*
 * Plain holder for one extra menu entry, made of four strings for its name, icon, type and link.
 * Each string is set and read through a matching accessor pair with no validation or defaults, so
 * any field may be null until it is set.
 */
package app.tordavia.shared.settings;

/**
 * Data to be saved
 */
public class AdditionalMenuItem {

    private String menuResName;
    private String menuResIcon;
    private String menuResType;
    private String menuResLink;

    public String getMenuResName() {
        return menuResName;
    }

    public void setMenuResName(String menuResName) {
        this.menuResName = menuResName;
    }

    public String getMenuResIcon() {
        return menuResIcon;
    }

    public void setMenuResIcon(String menuResIcon) {
        this.menuResIcon = menuResIcon;
    }

    public String getMenuResType() {
        return menuResType;
    }

    public void setMenuResType(String menuResType) {
        this.menuResType = menuResType;
    }

    public String getMenuResLink() {
        return menuResLink;
    }

    public void setMenuResLink(String menuResLink) {
        this.menuResLink = menuResLink;
    }

}
