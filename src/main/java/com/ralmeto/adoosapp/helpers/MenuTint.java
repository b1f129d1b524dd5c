/*
 * A small builder: on wraps a menu, setMenuItemIconColor stores a color, and apply tints the icon
 * of each top-level item. Without a color, apply does nothing.
 */
package com.ralmeto.adoosapp.helpers;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Tints the icons of a menu's items: MenuTint.on(menu).setMenuItemIconColor(color).apply(activity).
 */
public class MenuTint {

    private final Menu menu;
    /**
     * Integer so that null means no color was set.
     */
    private Integer menuItemIconColor;

    private MenuTint(Menu menu) {
        this.menu = menu;
    }

    public static MenuTint on(Menu menu) {
        return new MenuTint(menu);
    }

    public MenuTint setMenuItemIconColor(int color) {
        menuItemIconColor = color;
        return this;
    }

    public void apply(Activity activity) {
        if (menuItemIconColor == null) {
            return;
        }
        // Only top-level items are visited; submenu items keep their icons.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable icon = item.getIcon();
            if (icon != null) {
                // mutate gives this item its own drawable state, so other users of the same icon
                // resource are not tinted.
                icon = icon.mutate();
                // SRC_ATOP keeps the icon's alpha shape and fills it with the color.
                icon.setColorFilter(menuItemIconColor, PorterDuff.Mode.SRC_ATOP);
                item.setIcon(icon);
            }
        }
    }
}
