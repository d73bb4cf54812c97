/*
 * Callback contract that reports a connectivity change as one connected flag.
 */
package eu.brivivan.howto_tutorial_videos.Interfaces;

public interface OnNetworkChanged {
    public void onNetworkChanged(boolean connected);
}
