package eu.brivivan.howto_tutorial_videos.Models;

import androidx.lifecycle.ViewModel;

/**
 * View model of the home screen; HomeFragment declares it and keeps nothing in it yet.
 */
public class MainViewModel extends ViewModel {
}
