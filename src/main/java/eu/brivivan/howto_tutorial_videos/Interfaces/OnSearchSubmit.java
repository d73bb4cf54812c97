/*
 * Callback that carries a submitted search query string to its listener.
 */
package eu.brivivan.howto_tutorial_videos.Interfaces;

public interface OnSearchSubmit {
    public void onSearchSubmit(String searchTerms);
}
