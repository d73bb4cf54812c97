/*
 * Taps through the first home card to the second and third levels of the tree under Robolectric.
 * At each step it checks the destination, the action bar title, the row count and the row texts
 * against the stub data server's English content.
 */
package eu.brivivan.howto_tutorial_videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailsLevelsTest {

    /**
     * The holder exists only once the list has bound the row, so this waits for it instead of
     * reading null.
     */
    private static View row(MainActivity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        AppHost.runUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void levelTwoListsGroupsAndLevelThreeTheGroupsItems() {
        // A stored language keeps the start from opening the language dialog.
        UserActions.storeLanguage("en");
        MainActivity activity = AppHost.launch().get();
        UserActions.tapCard(activity, R.id.recycler, 0);

        assertEquals(R.id.nav_details_level2, UserActions.currentDestination(activity));
        assertEquals("Word processing", activity.getSupportActionBar().getTitle().toString());
        // Search stays hidden on level 2, although home shows it.
        assertFalse(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).isVisible());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recycler_details_level2)).getAdapter().getItemCount());
        View formatting = row(activity, R.id.recycler_details_level2, 0);
        assertEquals("Formatting", text(formatting, R.id.title_details_level2));
        assertEquals("Characters, paragraphs and tables", text(formatting, R.id.subtitle_details_level2));
        View printing = row(activity, R.id.recycler_details_level2, 1);
        assertEquals("Printing", text(printing, R.id.title_details_level2));
        // A group without a subtitle hides the view rather than showing empty text.
        assertEquals(View.GONE, printing.findViewById(R.id.subtitle_details_level2).getVisibility());

        UserActions.tapCard(activity, R.id.recycler_details_level2, 0);
        assertEquals(R.id.nav_details_level3, UserActions.currentDestination(activity));
        // The title follows the tapped group, just as level 2 took the card's title.
        assertEquals("Formatting", activity.getSupportActionBar().getTitle().toString());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recycler_details_level3)).getAdapter().getItemCount());
        // Level 3 rows reuse level 2's title view id.
        assertEquals("Characters and paragraphs", text(row(activity, R.id.recycler_details_level3, 0), R.id.title_details_level2));
        assertEquals("Tables", text(row(activity, R.id.recycler_details_level3, 1), R.id.title_details_level2));
    }
}
