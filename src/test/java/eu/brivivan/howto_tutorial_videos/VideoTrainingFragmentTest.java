/*
 * Runs the video page of MainActivity under Robolectric, from ticking subcategories through
 * playing their tutorial videos. The helpers chain in a fixed order: chooseSubcategories ticks a
 * row, openVideoPage taps the fab and waits for the download, pageReady does the YouTube page's
 * part through its JavaScript bridge, and cued waits until the app cues a video. Each check then
 * reads the last URL the WebView loaded and the labels and buttons around the player.
 * AppHost.runUntil drives the main looper between steps, so every result the app posts back is
 * delivered before an assertion reads it.
 */
package eu.brivivan.howto_tutorial_videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleRegistry;

import com.google.gson.JsonObject;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class VideoTrainingFragmentTest {

    /** Opens the first level 3 item and checks its first subcategory with the rows below it. */
    private static void chooseSubcategories(MainActivity activity) {
        // Each tap takes index 0, so the ids the later assertions expect are those of the first
        // item at every level of the data the app gets.
        UserActions.tapCard(activity, R.id.recycler, 0);
        UserActions.tapCard(activity, R.id.recycler_details_level2, 0);
        UserActions.tapCard(activity, R.id.recycler_details_level3, 0);
        UserActions.tapRow(activity, R.id.list_view_with_checkbox, 0);
    }

    /** Chooses the subcategories and watches them. */
    private static JsonObject openVideoPage(MainActivity activity) {
        chooseSubcategories(activity);
        // The request count is taken only now because the earlier taps may already have sent
        // requests, so postAfter(before) picks out the one the fab click sends.
        int before = UserActions.serverRequests().size();
        activity.findViewById(R.id.fab).performClick();
        JsonObject request = UserActions.postAfter(before);
        // The cast lets the test poll how many download threads are still running, and the wait
        // ends when none are.
        ThreadPoolExecutor downloads = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // A finished task posts its result back to the main looper, so this single pass delivers
        // it. runUntil idles 10 ms before it checks the condition, so a condition of true means
        // exactly one pass.
        AppHost.runUntil(() -> downloads.getActiveCount() == 0);
        AppHost.runUntil(() -> true);
        return request;
    }

    /** Plays the YouTube page's part: the network comes up, the page loads and reports the player ready. */
    private static WebView pageReady(MainActivity activity) {
        // The connectivity broadcast lets the player act as if the network had come up, and a
        // WebView appears under the player view only after that.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.runUntil(() -> UserActions.find(activity.findViewById(R.id.youtube_player_view), WebView.class) != null);
        WebView page = UserActions.find(activity.findViewById(R.id.youtube_player_view), WebView.class);
        // The player registers this object as the page's JavaScript interface. Calling its send
        // methods from the test does the page script's part, with the IFrame API reported ready
        // before the player.
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) shadowOf(page).getJavascriptInterface("YouTubePlayerBridge");
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        return page;
    }

    /** The page gets ready and a video is cued. */
    private static WebView playerReady(MainActivity activity) {
        return cued(pageReady(activity));
    }

    /** Waits for the app to cue a video on the page. */
    private static WebView cued(WebView page) {
        // The last loaded URL is null until the page has loaded anything, so it is checked for
        // null before contains is called.
        AppHost.runUntil(() -> shadowOf(page).getLastLoadedUrl() != null && shadowOf(page).getLastLoadedUrl().contains("cueVideo"));
        return page;
    }

    private static YouTubePlayerBridge bridge(WebView page) {
        return (YouTubePlayerBridge) shadowOf(page).getJavascriptInterface("YouTubePlayerBridge");
    }

    private static void assertShows(MainActivity activity, WebView page, String video, int position, String question) {
        // Only the prefix up to the video id is compared, so the start time after the comma is not
        // checked here.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith("javascript:cueVideo('" + video + "', "));
        // The label is formatted with the position and a total of 3. Position 2, for example,
        // gives getString(HOW_TO, 2, 3).
        assertEquals(activity.getString(R.string.HOW_TO, position, 3), ((TextView) activity.findViewById(R.id.lblQ)).getText().toString());
        assertEquals(question, ((TextView) activity.findViewById(R.id.txtQ)).getText().toString());
        // At position 1 only Next is enabled, at 3 only Prev, and at 2 both.
        assertEquals(position < 3, activity.findViewById(R.id.btnNextQ).isEnabled());
        assertEquals(position > 1, activity.findViewById(R.id.btnPrevQ).isEnabled());
    }

    private static void tap(MainActivity activity, int button) {
        activity.findViewById(button).performClick();
        AppHost.runUntil(() -> true);
    }

    @Test
    public void videosOfTheChosenSubcategoriesPlayInTurn() {
        UserActions.storeLanguage("en");
        MainActivity activity = AppHost.launch().get();
        JsonObject request = openVideoPage(activity);
        assertEquals("getVideosAndQuestions", request.get("action").getAsString());
        // The values sent are the subcategory ids under the ticked row and the software ids, both
        // joined with commas.
        assertEquals("1101,1102,1103", request.get("syllabus").getAsString());
        assertEquals("1,2", request.get("software").getAsString());
        assertEquals("en", request.get("language").getAsString());

        WebView page = playerReady(activity);
        assertShows(activity, page, "fontPick001", 1, "How to change the font");
        // Prev at the first video is disabled, so the click leaves the first video shown.
        tap(activity, R.id.btnPrevQ);
        assertShows(activity, page, "fontPick001", 1, "How to change the font");
        tap(activity, R.id.btnNextQ);
        assertShows(activity, page, "fontSize002", 2, "How to change the font size");
        // The ENDED state moves the app on to the next video with no tap.
        bridge(page).sendStateChange("ENDED");
        AppHost.runUntil(() -> true);
        // The question without a video is left out, so the bold text video is the last.
        assertShows(activity, page, "boldText003", 3, "How to make text bold");
        // ENDED at the last video changes nothing, because there is no next one.
        bridge(page).sendStateChange("ENDED");
        AppHost.runUntil(() -> true);
        assertShows(activity, page, "boldText003", 3, "How to make text bold");
        tap(activity, R.id.btnPrevQ);
        assertShows(activity, page, "fontSize002", 2, "How to change the font size");
    }

    @Test
    public void everyNavigationCountsTowardsTheInterstitial() {
        UserActions.storeLanguage("en");
        MainActivity activity = AppHost.launch().get();
        // The count starts at 9 here. Ending at 12 means three increments, from opening the video
        // page and the Next and Prev taps.
        activity.getSharedPreferences(AppConstants.SETTINGS_KEY, Context.MODE_PRIVATE).edit().putInt("VideoCounterForAds", 9).commit();
        openVideoPage(activity);
        playerReady(activity);
        tap(activity, R.id.btnNextQ);
        tap(activity, R.id.btnPrevQ);
        // No ad ever loads here, so the count goes on past 10 instead of restarting.
        assertEquals(12, activity.getSharedPreferences(AppConstants.SETTINGS_KEY, Context.MODE_PRIVATE).getInt("VideoCounterForAds", 0));
    }

    @Test
    public void rotationKeepsTheVideoAndItsPositionAndLandscapeGoesFullScreen() {
        UserActions.storeLanguage("en");
        ActivityController<MainActivity> controller = AppHost.launch();
        openVideoPage(controller.get());
        WebView page = playerReady(controller.get());
        tap(controller.get(), R.id.btnNextQ);
        // The reported time of 12.5 seconds is where the video must resume after rotation.
        bridge(page).sendVideoCurrentTime("12.5");
        AppHost.runUntil(() -> true);

        Fragment video = controller.get().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        // The count is taken on the fragment object before rotation. A player view that stayed
        // registered after recreate would raise it.
        int observers = ((LifecycleRegistry) video.getLifecycle()).getObserverCount();

        // Adding the landscape qualifier to the current configuration before recreate builds the
        // new activity in landscape.
        RuntimeEnvironment.setQualifiers("+land");
        controller.recreate();
        MainActivity rotated = controller.get();
        WebView newPage = playerReady(rotated);
        // The kept fragment lets go of the old player view.
        assertEquals(observers, ((LifecycleRegistry) video.getLifecycle()).getObserverCount());
        // The full URL is compared here, so the second video must start at the 12.5 reported
        // before rotation.
        assertEquals("javascript:cueVideo('fontSize002', 12.5)", shadowOf(newPage).getLastLoadedUrl());
        assertEquals(rotated.getString(R.string.HOW_TO, 2, 3), ((TextView) rotated.findViewById(R.id.lblQ)).getText().toString());
        assertTrue(((YouTubePlayerView) rotated.findViewById(R.id.youtube_player_view)).isFullScreen());
        // In landscape, Next and Prev are hidden but still take their space.
        assertEquals(View.INVISIBLE, rotated.findViewById(R.id.btnNextQ).getVisibility());
        assertEquals(View.INVISIBLE, rotated.findViewById(R.id.btnPrevQ).getVisibility());
    }

    @Test
    public void rotationBeforeAnyVideoIsCuedStartsAtTheFirst() {
        UserActions.storeLanguage("en");
        ActivityController<MainActivity> controller = AppHost.launch();
        openVideoPage(controller.get());
        // Recreating before the page is ready means no video has been cued or timed yet.
        controller.recreate();
        WebView page = playerReady(controller.get());
        assertShows(controller.get(), page, "fontPick001", 1, "How to change the font");
    }

    @Test
    public void questionsArrivingAfterThePlayerIsReadyCueTheFirstVideo() {
        UserActions.storeLanguage("en");
        MainActivity activity = AppHost.launch().get();
        chooseSubcategories(activity);
        CountDownLatch release = new CountDownLatch(1);
        // Downloads run one after another, so this holds the questions back until the page is ready.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                // This task blocks the executor's only running slot until the latch opens, and the
                // interrupt flag is set again if the wait is cut short.
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        WebView page;
        try {
            tap(activity, R.id.fab);
            page = pageReady(activity);
            AppHost.runUntil(() -> true);
        } finally {
            // The latch is opened in finally so the blocked task cannot hold up later downloads if
            // a step above throws.
            release.countDown();
        }
        // cued waits for the cue that only follows once the held-back questions arrive.
        assertShows(activity, cued(page), "fontPick001", 1, "How to change the font");
    }

    @Test
    public void checkedSearchResultsPlayWithoutAskingTheServer() {
        UserActions.storeLanguage("en");
        MainActivity activity = UserActions.launchHome();
        activity.onSearchSubmit("font");
        UserActions.tapRow(activity, R.id.search_list_view_with_checkbox, 0);
        UserActions.tapRow(activity, R.id.search_list_view_with_checkbox, 1);
        // The count taken before the fab tap must still be the same at the end, so opening checked
        // search results sends no request.
        int before = UserActions.serverRequests().size();
        tap(activity, R.id.fab);

        WebView page = playerReady(activity);
        assertEquals("javascript:cueVideo('fontPick001', 0.0)", shadowOf(page).getLastLoadedUrl());
        // The total in the label is 2 because two search rows were checked.
        assertEquals(activity.getString(R.string.HOW_TO, 1, 2), ((TextView) activity.findViewById(R.id.lblQ)).getText().toString());
        tap(activity, R.id.btnNextQ);
        assertEquals("javascript:cueVideo('fontSize002', 0.0)", shadowOf(page).getLastLoadedUrl());
        assertEquals(before, UserActions.serverRequests().size());
    }
}
