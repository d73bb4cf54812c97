/*
 * Hands a clicked row's view and TrainingItem to a fragment, which navigates from that view.
 */
package eu.brivivan.howto_tutorial_videos.Interfaces;

import android.view.View;

import eu.brivivan.howto_tutorial_videos.Models.TrainingItem;

public interface OnRecyclerItemClick {
    public void onRecyclerItemClick(View v, TrainingItem trainingItem);
}
