/*
 * A plain mutable holder for one menu entry's name, icon, type and link strings. Every field
 * starts as null, and each setter stores its argument as given, with no checks.
 */
package com.cd.sdk.lib.models;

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
