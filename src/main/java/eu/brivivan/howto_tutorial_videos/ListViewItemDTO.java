/*
 * Holds one row of the subcategory list: its text, its id, its depth and whether it is checked. A
 * new row starts as empty text, id 0, level 0 and unchecked. All fields are plain mutable values
 * with no checks.
 */
package eu.brivivan.howto_tutorial_videos;

/**
 * ListViewItemDTO used to show one subcategory row; the level gives its depth in the tree
 */
public class ListViewItemDTO {
    private boolean checked = false;
    private String itemText = "";
    private int itemID = 0;
    private int itemLevel = 0;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getItemID() { return itemID; }

    public String getItemText() {
        return itemText;
    }

    public int getItemLevel() {
        return itemLevel;
    }

    public void setItemText(String itemText) {
        this.itemText = itemText;
    }

    public void setItemID(int itemID) {
        this.itemID = itemID;
    }

    public void setItemLevel(int itemLevel) {
        this.itemLevel = itemLevel;
    }
}
