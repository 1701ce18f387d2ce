/*
 * Serializable holder for four navigation values: a menu item id, a menu code, a fragment tag and
 * a title resource id. The constructor fills all four, and plain getters and setters expose them
 * without validation, so a null tag is kept as is.
 */
package com.branoza.federfarma.application.model;

import java.io.Serializable;

/*
 NavInfo - serializable class that is the Navigation Drawer ViewModel
 */

public class NavInfo implements Serializable {
/**
 * Fields are package-private, so code in the same package can read them directly, bypassing the
 * accessors.
 */
int menuItemId;
int menuCode;
String fragmentTag;
int menuBarTitleRes;

    public NavInfo(int menuItemId, int menuCode, String fragmentTag,int menuBarTitleRes) {
        this.menuItemId = menuItemId;
        this.fragmentTag = fragmentTag;
        this.menuCode = menuCode;
        this.menuBarTitleRes = menuBarTitleRes;
    }

    public String getFragmentTag() {
        return fragmentTag;
    }

    public int getMenuBarTitleRes() {
        return menuBarTitleRes;
    }

    public int getMenuCode() {
        return menuCode;
    }

    public int getMenuItemId() {
        return menuItemId;
    }

    public void setFragmentTag(String fragmentTag) {
        this.fragmentTag = fragmentTag;
    }

    public void setMenuBarTitleRes(int menuBarTitleRes) {
        this.menuBarTitleRes = menuBarTitleRes;
    }

    public void setMenuCode(int menuCode) {
        this.menuCode = menuCode;
    }

    public void setMenuItemId(int menuItemId) {
        this.menuItemId = menuItemId;
    }
}
