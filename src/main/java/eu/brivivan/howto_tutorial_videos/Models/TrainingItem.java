/*
 * Holds one node of the tutorial syllabus tree. The list fragments build it from parsed JSON and
 * pass it through click callbacks to choose where to navigate. The type, ID and title come from
 * the constructor. Optional fields start empty or false, and setters fill them only when the JSON
 * has them. Both integer lists are created empty, so callers can append to them or join them
 * without null checks.
 */
package eu.brivivan.howto_tutorial_videos.Models;

import eu.brivivan.howto_tutorial_videos.AppConstants;

import java.util.ArrayList;
import java.util.List;

public class TrainingItem {

    public enum ITEM_TYPE {
        LEVEL_1, LEVEL_2, LEVEL_3, VIDEO
    }

    private ITEM_TYPE mType;

    private int mParentID;
    private int mID;
    private String mTitle;

    private List<Integer> ignoredSubcategories;
    private List<Integer> softwareVersions;

    private String mDescription = "";
    private String mImage = "";
    private String mLang = "";
    private boolean mHasSubItems = false;

    /**
     * The lists are created as ArrayList, which the fragments rely on when they cast
     * getIgnoredSubcategories to ArrayList for a Bundle.
     */
    public TrainingItem(ITEM_TYPE type, int id, String title) {
        mType = type;
        mParentID = 0;
        mID = id;
        mTitle = title;

        softwareVersions = new ArrayList<>();
        ignoredSubcategories = new ArrayList<>();
    }

    public int getID() {
        return mID;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Returns the internal list itself, so a caller's changes show up in this item.
     */
    public List<Integer> getSoftwareVersions() {
        return softwareVersions;
    }

    public List<Integer> getIgnoredSubcategories() {
        return ignoredSubcategories;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Prefixes DATA_URL to the stored relative path; with no image set, the result is DATA_URL
     * alone.
     */
    public String getImage() {
        return AppConstants.DATA_URL + mImage;
    }

    public String getLanguage()
    {
        return mLang;
    }

    public boolean hasSubItems() {
        return mHasSubItems;
    }

    /**
     * Used when a top-level item stands in for its single child, so the item carries the child's
     * ID.
     */
    public void changeID(int id) {
        mID = id;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public void setImage(String mImage) {
        this.mImage = mImage;
    }

    public void setLanguage(String lang)
    {
        this.mLang = lang;
    }

    public void setHasSubitems(boolean mHasSubItems) {
        this.mHasSubItems = mHasSubItems;
    }

    public void setParentID(int mParentID) {
        this.mParentID = mParentID;
    }

    public void addSoftwareVersion(int version) {
        softwareVersions.add(version);
    }

    public void addSubcategoryToIgnored(int ignore) {
        ignoredSubcategories.add(ignore);
    }
}
