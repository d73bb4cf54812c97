/*
 * Static factories for two argument-free navigation actions leading from the subcategories page,
 * one to the video tutorial page and one to search; the private constructor prevents instances.
 */
package eu.brivivan.howto_tutorial_videos.ui;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import eu.brivivan.howto_tutorial_videos.R;

public class SubcategoriesFragmentDirections {
  private SubcategoriesFragmentDirections() {
  }

  public static NavDirections actionNavSubcategoriesToNavVideoTutorial() {
    return new ActionOnlyNavDirections(R.id.action_nav_subcategories_to_nav_video_tutorial);
  }

  public static NavDirections actionNavSubcategoriesToNavSearch() {
    return new ActionOnlyNavDirections(R.id.action_nav_subcategories_to_nav_search);
  }
}
