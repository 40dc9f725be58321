/*
 * Holds a menu entry's label, icon and position index, all set once by the constructor.
 */
package app.support;

import android.graphics.drawable.Drawable;

public class MenuItem {
    public String label;
    public Drawable icon;
    public int index;

    public MenuItem(String label, Drawable icon, int index) {
        this.label = label;
        this.icon = icon;
        this.index = index;
    }
}
