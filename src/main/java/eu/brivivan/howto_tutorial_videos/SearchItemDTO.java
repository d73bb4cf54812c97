/*
 * Holds one search-result row: its text, numeric id, video value and a checked flag. The fields
 * start as empty strings, 0 and false, so the getters return non-null strings unless a setter was
 * given null.
 */
package eu.brivivan.howto_tutorial_videos;

/**
 * SearchItemDTO used to show the list of items found in a search
 */
public class SearchItemDTO {
    private boolean checked = false;
    private String itemText = "";
    private int itemID = 0;
    private String itemVideo = "";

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
    public String getItemVideo() {
        return itemVideo;
    }

    public void setItemText(String itemText) {
        this.itemText = itemText;
    }
    public void setItemVideo(String itemVideo) {
        this.itemVideo = itemVideo;
    }

    public void setItemID(int itemID) {
        this.itemID = itemID;
    }
}
