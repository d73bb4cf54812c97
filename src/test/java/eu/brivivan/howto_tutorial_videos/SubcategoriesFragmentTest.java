/*
 * Checks the subcategory checklist, reached through home, a level 2 group and optionally a level 3
 * item. It covers the getSubcategories POST, indentation by level, and how checking a row carries
 * down to its deeper rows. It also covers the fab that shows while anything is checked and the ids
 * passed to the video page.
 */
package eu.brivivan.howto_tutorial_videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.navigation.Navigation;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubcategoriesFragmentTest {

    /** Home, level 2 group, and (when levelThreeRow is not negative) a level 3 item. */
    private static MainActivity openSubcategories(String language, int groupRow, int levelThreeRow) {
        UserActions.storeLanguage(language);
        MainActivity activity = AppHost.launch().get();
        UserActions.tapCard(activity, R.id.recycler, 0);
        UserActions.tapCard(activity, R.id.recycler_details_level2, groupRow);
        if (levelThreeRow >= 0) {
            UserActions.tapCard(activity, R.id.recycler_details_level3, levelThreeRow);
        }
        return activity;
    }

    private static List<Boolean> checks(ListView rows) {
        List<Boolean> checks = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            checks.add(((ListViewItemDTO) rows.getAdapter().getItem(i)).isChecked());
        }
        return checks;
    }

    @Test
    public void checkedSubcategoriesOpenTheVideoPage() {
        // The count is taken before launch, so postAfter returns the first POST of the whole walk,
        // the getSubcategories request.
        int before = UserActions.serverRequests().size();
        MainActivity activity = openSubcategories("en", 0, 0);
        assertEquals(R.id.nav_subcategories, UserActions.currentDestination(activity));
        JsonObject request = UserActions.postAfter(before);
        assertEquals("getSubcategories", request.get("action").getAsString());
        assertEquals("111", request.get("syllabus").getAsString());
        // Software ids arrive comma-joined.
        assertEquals("1,2", request.get("software").getAsString());
        assertEquals("en", request.get("language").getAsString());

        ListView rows = activity.findViewById(R.id.list_view_with_checkbox);
        // This waits for five laid-out rows, not just adapter items, since the indents below are
        // read from row views.
        AppHost.runUntil(() -> rows.getChildCount() == 5);
        assertEquals("Character formatting", ((ListViewItemDTO) rows.getAdapter().getItem(0)).getItemText());
        int levelOneIndent = ((RelativeLayout.LayoutParams) rows.getChildAt(0).findViewById(R.id.list_item_checkbox).getLayoutParams()).leftMargin;
        int levelTwoIndent = ((RelativeLayout.LayoutParams) rows.getChildAt(1).findViewById(R.id.list_item_checkbox).getLayoutParams()).leftMargin;
        // Deeper rows get a larger left margin on their checkbox.
        assertTrue(levelTwoIndent > levelOneIndent);

        View fab = activity.findViewById(R.id.fab);
        assertFalse(fab.getVisibility() == View.VISIBLE);
        UserActions.tapRow(activity, R.id.list_view_with_checkbox, 0);
        // Row 0 carries its check down through rows 1 and 2 and stops at row 3, the first row back
        // at row 0's level.
        assertEquals(Arrays.asList(true, true, true, false, false), checks(rows));
        assertEquals(View.VISIBLE, fab.getVisibility());

        fab.performClick();
        AppHost.runUntil(() -> true);
        assertEquals(R.id.nav_video_tutorial, UserActions.currentDestination(activity));
        // These are the ids of the checked rows, in list order.
        assertEquals(Arrays.asList(1101, 1102, 1103), Navigation.findNavController(activity, R.id.nav_host_fragment)
                .getCurrentBackStackEntry().getArguments().getIntegerArrayList("SelectedSubcategories"));
    }

    @Test
    public void checkingCascadesToDeeperRowsUntilOneOfTheSameLevel() {
        MainActivity activity = openSubcategories("en", 0, 0);
        ListView rows = activity.findViewById(R.id.list_view_with_checkbox);
        View fab = activity.findViewById(R.id.fab);

        UserActions.tapRow(activity, R.id.list_view_with_checkbox, 3);
        // Checking row 3 takes row 4 with it.
        assertEquals(Arrays.asList(false, false, false, true, true), checks(rows));
        UserActions.tapRow(activity, R.id.list_view_with_checkbox, 1);
        // Row 1 checks alone, so row 2 is not deeper than row 1.
        assertEquals(Arrays.asList(false, true, false, true, true), checks(rows));
        UserActions.tapRow(activity, R.id.list_view_with_checkbox, 0);
        // Checking row 0 sets rows 1 and 2 and leaves rows 3 and 4 as they were.
        assertEquals(Arrays.asList(true, true, true, true, true), checks(rows));
        UserActions.tapRow(activity, R.id.list_view_with_checkbox, 0);
        // Unchecking carries down the same way and clears row 1 too; the fab stays while rows 3
        // and 4 are checked.
        assertEquals(Arrays.asList(false, false, false, true, true), checks(rows));
        assertEquals(View.VISIBLE, fab.getVisibility());
        UserActions.tapRow(activity, R.id.list_view_with_checkbox, 3);
        assertEquals(Arrays.asList(false, false, false, false, false), checks(rows));
        // With nothing checked, the fab becomes INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, fab.getVisibility());
    }

    @Test
    public void ignoredSubcategoriesAreLeftOutInTheStoredLanguage() {
        int before = UserActions.serverRequests().size();
        MainActivity activity = openSubcategories("de", 1, -1);
        JsonObject request = UserActions.postAfter(before);
        // The request sends syllabus 12 with ignored subcategory 1203, and this time the stored
        // language is sent.
        assertEquals("12", request.get("syllabus").getAsString());
        assertEquals("1203", request.get("ignored_subcategories").getAsString());
        assertEquals("de", request.get("language").getAsString());
        ListView rows = activity.findViewById(R.id.list_view_with_checkbox);
        AppHost.runUntil(() -> rows.getAdapter().getCount() == 2);
        assertEquals("Seite einrichten", ((ListViewItemDTO) rows.getAdapter().getItem(0)).getItemText());
    }

    @Test
    public void aSingleSubcategoryOpensTheVideoPageAtOnce() {
        // Level 3 item 1 has a single subcategory, 1121, so the checklist is passed over.
        MainActivity activity = openSubcategories("en", 0, 1);
        AppHost.runUntil(() -> UserActions.currentDestination(activity) == R.id.nav_video_tutorial);
        assertEquals(Arrays.asList(1121), Navigation.findNavController(activity, R.id.nav_host_fragment)
                .getCurrentBackStackEntry().getArguments().getIntegerArrayList("SelectedSubcategories"));
        assertTrue(Navigation.findNavController(activity, R.id.nav_host_fragment).popBackStack());
        // Back returns to level 3, so the checklist screen is not left on the back stack.
        assertEquals(R.id.nav_details_level3, UserActions.currentDestination(activity));
    }
}
