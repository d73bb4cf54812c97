/*
 * Holds one static factory that returns the argument-free navigation action
 * action_nav_search_self; the class cannot be instantiated.
 */
package eu.brivivan.howto_tutorial_videos.ui;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import eu.brivivan.howto_tutorial_videos.R;

public class SearchFragmentDirections {
  private SearchFragmentDirections() {
  }

  public static NavDirections actionNavSearchSelf() {
    return new ActionOnlyNavDirections(R.id.action_nav_search_self);
  }
}
