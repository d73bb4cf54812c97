/*
 * Checks search under Robolectric. The toolbar button opens a dialog, and a query shorter than two
 * characters after trimming only raises a toast. A longer query is POSTed with the tree id of the
 * screen it starts from and opens a result list. Checked rows in that list lead to the video page.
 */
package eu.brivivan.howto_tutorial_videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.navigation.Navigation;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    /** Taps the toolbar's search button, types the text and taps the dialog's search button; returns the request. */
    private static JsonObject search(MainActivity activity, String text) {
        // Counting first lets postAfter find this search's POST rather than an older one.
        int before = UserActions.serverRequests().size();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.search).isVisible());
        // The search item must be visible, as asserted above, before it is triggered.
        toolbar.getMenu().performIdentifierAction(R.id.search, 0);
        AppHost.runUntil(() -> UserActions.showingDialog() != null);
        AlertDialog dialog = (AlertDialog) UserActions.showingDialog();
        UserActions.find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        // The positive button sends, and the dialog is expected to close even for a rejected
        // query.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runUntil(() -> UserActions.showingDialog() == null);
        // " a " trims to "a", which has length 1, so no request is expected and null is returned.
        return text.trim().length() < 2 ? null : UserActions.postAfter(before);
    }

    private static String resultsFound(MainActivity activity, int count) {
        TextView found = activity.findViewById(R.id.txt_results_found);
        AppHost.runUntil(() -> found.getVisibility() == View.VISIBLE);
        assertEquals(count, ((ListView) activity.findViewById(R.id.search_list_view_with_checkbox)).getAdapter().getCount());
        return found.getText().toString();
    }

    @Test
    public void searchFromHomeListsResultsThatOpenTheVideoPage() {
        UserActions.storeLanguage("en");
        MainActivity activity = AppHost.launch().get();

        // AppHost.launch alone, not launchHome, so search starts without waiting for the cards.
        search(activity, " a ");
        assertEquals(activity.getString(R.string.QUERY_MIN_2CHARS), ShadowToast.getTextOfLatestToast());
        // The short query leaves the app on home.
        assertEquals(R.id.nav_home, UserActions.currentDestination(activity));

        JsonObject request = search(activity, "font");
        assertEquals("search", request.get("action").getAsString());
        assertEquals("font", request.get("query").getAsString());
        // Tree id 0 is what a search from home sends.
        assertEquals("0", request.get("tree_id").getAsString());
        assertEquals("en", request.get("language").getAsString());
        assertEquals(R.id.nav_search, UserActions.currentDestination(activity));
        // The query becomes the title of the results screen.
        assertEquals("font", activity.getSupportActionBar().getTitle().toString());
        assertEquals("2 results found", resultsFound(activity, 2));

        View fab = activity.findViewById(R.id.fab);
        UserActions.tapRow(activity, R.id.search_list_view_with_checkbox, 1);
        // Checking a result shows the fab.
        assertEquals(View.VISIBLE, fab.getVisibility());
        // The fab opens the video page with the chosen questions in the SingleQuestions argument.
        fab.performClick();
        AppHost.runUntil(() -> true);
        assertEquals(R.id.nav_video_tutorial, UserActions.currentDestination(activity));
        String questions = Navigation.findNavController(activity, R.id.nav_host_fragment)
                .getCurrentBackStackEntry().getArguments().getString("SingleQuestions");
        // Only the checked result's question is passed on.
        assertTrue(questions.contains("fontSize002"));
        assertTrue(!questions.contains("fontPick001"));
    }

    @Test
    public void searchStaysInTheTreeItStartedFrom() {
        UserActions.storeLanguage("en");
        MainActivity activity = AppHost.launch().get();
        UserActions.tapCard(activity, R.id.recycler, 0);
        UserActions.tapCard(activity, R.id.recycler_details_level2, 0);
        UserActions.tapCard(activity, R.id.recycler_details_level3, 0);

        // "111" matches the syllabus that the subcategories test sends for the same three taps.
        assertEquals("111", search(activity, "text").get("tree_id").getAsString());
        // One result gets the singular wording.
        assertEquals("1 result found", resultsFound(activity, 1));

        // Searching again from the results screen keeps the tree id and retitles the screen.
        JsonObject again = search(activity, "size");
        assertEquals("111", again.get("tree_id").getAsString());
        assertEquals("size", activity.getSupportActionBar().getTitle().toString());
    }
}
