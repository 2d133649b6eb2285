/*
 * Holds one selectable option: an id, label, value, icon and description fixed at construction,
 * plus a selected flag that callers change with setSelected.
 */
package com.solritec.homeshiftingsVendor.object;

public class OptionItem {
    private String id = "";
    private String label = "";
    /**
     * The value is kept as text and is "0" when the no-arg constructor is used.
     */
    private String value = "0";
    private String icon = "";
    private String description = "";
    /**
     * Neither constructor sets this flag, so every new item starts unselected.
     */
    private boolean selected;

    public OptionItem() {
    }

    public OptionItem(String id, String label, String value, String icon, String description) {
        this.id = id;
        this.label = label;
        this.value = value;
        this.icon = icon;
        this.description = description;
    }

    public String getValue() {
        return value;
    }

    public void setSelected(boolean val) {
        selected = val;
    }

    public String getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSelected() {
        return selected;
    }
}
