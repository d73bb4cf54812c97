package eu.brivivan.howto_tutorial_videos.Interfaces;

/**
 * Callback for network state changes; connected carries the new state.
 */
public abstract interface OnNetworkChanged {
    public abstract void onNetworkChanged(boolean connected);
}
