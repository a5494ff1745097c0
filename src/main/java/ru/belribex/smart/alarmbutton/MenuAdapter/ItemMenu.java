/*
 * Holds one menu row: an image resource id, a title, a tag and an arrow flag, which the
 * three-argument constructor leaves false.
 */
package ru.belribex.smart.alarmbutton.MenuAdapter;

public class ItemMenu {
    public int menuImage;
    public String menuTitle;
    public String menuTag;
    public boolean menuArrow = false;

    public ItemMenu(int menuImage, String menuTitle, String menuTag) {
        this.menuImage = menuImage;
        this.menuTitle = menuTitle;
        this.menuTag = menuTag;
    }

    public ItemMenu(int menuImage, String menuTitle, String menuTag, boolean menuArrow) {
        this.menuImage = menuImage;
        this.menuTitle = menuTitle;
        this.menuTag = menuTag;
        this.menuArrow = menuArrow;
    }
}
