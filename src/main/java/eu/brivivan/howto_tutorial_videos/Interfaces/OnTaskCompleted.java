/*
 * Callback that receives a background task's string result; HomeFragment ignores null.
 */
package eu.brivivan.howto_tutorial_videos.Interfaces;

public interface OnTaskCompleted {
    void onTaskCompleted(String result);
}
