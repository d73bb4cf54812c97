/*
 * Contract that fragments use to set the host's toolbar title and search-button visibility.
 */
package eu.brivivan.howto_tutorial_videos.Interfaces;

public interface ToolbarInterface {
    void ModifyToolbar(String title);
    void ShowSearchButton();
    void HideSearchButton();
}
