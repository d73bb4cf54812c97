/*
 * Static factory for the one action leaving the third-level screen. It returns an
 * ActionOnlyNavDirections without arguments, and the private constructor blocks instantiation.
 */
package eu.brivivan.howto_tutorial_videos.ui;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import eu.brivivan.howto_tutorial_videos.R;

public class DetailsLevel3FragmentDirections {
  private DetailsLevel3FragmentDirections() {
  }

  public static NavDirections actionNavDetailsLevel3ToNavSubcategories() {
    return new ActionOnlyNavDirections(R.id.action_nav_details_level3_to_nav_subcategories);
  }
}
