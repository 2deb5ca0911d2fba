/*
 * One choice in a player list: a numeric id, a display name and an icon resource id, all fixed at
 * construction.
 */
package com.lorratec.streamzz;

public class PlayerOption {
    private int id, iconResId;
    private String name;

    public PlayerOption(int id, String name, int iconResId) {
        this.id = id;
        this.name = name;
        this.iconResId = iconResId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }
}
