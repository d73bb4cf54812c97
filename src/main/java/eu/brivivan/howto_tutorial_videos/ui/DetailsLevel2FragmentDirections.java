/*
 * Static factories for the two navigation actions leaving the second-level screen. Each returns an
 * ActionOnlyNavDirections with no arguments, and the private constructor keeps the class from
 * being instantiated.
 */
package eu.brivivan.howto_tutorial_videos.ui;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import eu.brivivan.howto_tutorial_videos.R;

public class DetailsLevel2FragmentDirections {
  private DetailsLevel2FragmentDirections() {
  }

  public static NavDirections actionNavDetailsLevel2ToNavDetailsLevel3() {
    return new ActionOnlyNavDirections(R.id.action_nav_details_level2_to_nav_details_level3);
  }

  public static NavDirections actionNavDetailsLevel2ToNavSubcategories() {
    return new ActionOnlyNavDirections(R.id.action_nav_details_level2_to_nav_subcategories);
  }
}
