/*
 * Static factories for the two actions leaving the home screen, to the second-level and search
 * destinations. Each carries no arguments, and the private constructor prevents instantiation.
 */
package eu.brivivan.howto_tutorial_videos.ui;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import eu.brivivan.howto_tutorial_videos.R;

public class HomeFragmentDirections {
  private HomeFragmentDirections() {
  }

  public static NavDirections actionNavHomeToNavDetailsLevel2() {
    return new ActionOnlyNavDirections(R.id.action_nav_home_to_nav_details_level2);
  }

  public static NavDirections actionNavHomeToNavSearch() {
    return new ActionOnlyNavDirections(R.id.action_nav_home_to_nav_search);
  }
}
