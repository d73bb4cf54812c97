/*
 * Checks the home list under Robolectric: card contents and image loading, the ten-minute syllabus
 * cache in the shared preferences, and clearing of cached JSON that fails to parse. It also checks
 * that an entry with no groups opens its subcategories. Downloads are counted in the stub data
 * server's request log.
 */
package eu.brivivan.howto_tutorial_videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.SETTINGS_KEY, Context.MODE_PRIVATE);
    }

    /**
     * The log may already hold requests, so tests compare with a count taken first rather than
     * with zero.
     */
    private static long downloads() {
        return UserActions.serverRequests().stream().filter(r -> r.equals("GET /tutorials_en.json")).count();
    }

    @Test
    public void cardsShowTitleDescriptionAndImage() {
        UserActions.storeLanguage("en");
        MainActivity activity = UserActions.launchHome();
        RecyclerView list = activity.findViewById(R.id.recycler);
        // Position 1 is the second card; launchHome has already waited for two cards.
        android.view.View card = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Photo editing", ((TextView) card.findViewById(R.id.title)).getText().toString());
        assertEquals("Crop, retouch and share pictures", ((TextView) card.findViewById(R.id.description)).getText().toString());
        ImageView image = card.findViewById(R.id.item_image);
        // The image comes from the server's images path and arrives later, hence the wait.
        AppHost.runUntil(() -> image.getDrawable() != null);
        assertTrue(UserActions.serverRequests().contains("GET /images/photo.png"));
    }

    @Test
    public void syllabusIsKeptTenMinutesThenDownloadedAgain() {
        UserActions.storeLanguage("en");
        long before = downloads();
        UserActions.launchHome();
        assertEquals(before + 1, downloads());
        long expiry = preferences().getLong("Syllabus.JSON.Time", 0);
        long now = System.currentTimeMillis() / 1000;
        // The expiry is in seconds. Stored at 1000.9 s it is 1600, and read at 1001 s the lower
        // bound 1001 + 599 still holds, which is why one second of slack is allowed.
        assertTrue(expiry >= now + 599 && expiry <= now + 600);

        UserActions.launchHome();
        assertEquals(before + 1, downloads());

        // An expiry one second in the past makes the next launch download again.
        preferences().edit().putLong("Syllabus.JSON.Time", now - 1).commit();
        UserActions.launchHome();
        assertEquals(before + 2, downloads());
    }

    @Test
    public void cachedJsonThatDoesNotParseIsCleared() {
        UserActions.storeLanguage("en");
        // The JSON is truncated but its time is unexpired, so only the parse failure can remove
        // it.
        preferences().edit().putString("Syllabus.JSON", "{\"items\": [")
                .putLong("Syllabus.JSON.Time", System.currentTimeMillis() / 1000 + 600).commit();
        AppHost.launch();
        AppHost.runUntil(() -> true);
        assertFalse(preferences().contains("Syllabus.JSON"));
        assertFalse(preferences().contains("Syllabus.JSON.Time"));
    }

    @Test
    public void entryWithoutGroupsOpensItsSubcategoriesInItsOwnLanguage() {
        // German is stored, yet the request below asks for English, the entry's own language.
        UserActions.storeLanguage("de");
        MainActivity activity = UserActions.launchHome();
        int before = UserActions.serverRequests().size();
        UserActions.tapCard(activity, R.id.recycler, 1);

        assertEquals(R.id.nav_subcategories, UserActions.currentDestination(activity));
        JsonObject request = UserActions.postAfter(before);
        assertEquals("getSubcategories", request.get("action").getAsString());
        // The syllabus and software ids come from the second home card.
        assertEquals("300", request.get("syllabus").getAsString());
        assertEquals("3", request.get("software").getAsString());
        assertEquals("en", request.get("language").getAsString());
        android.widget.ListView rows = activity.findViewById(R.id.list_view_with_checkbox);
        AppHost.runUntil(() -> rows.getAdapter().getCount() == 2);
        assertEquals("Cropping", ((ListViewItemDTO) rows.getAdapter().getItem(0)).getItemText());
    }
}
