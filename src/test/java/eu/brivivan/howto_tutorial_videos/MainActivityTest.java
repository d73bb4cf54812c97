/*
 * Checks the main activity shell under Robolectric. It covers the home start with its locked
 * drawer and visible search, and the language dialog that keeps coming back until a language is
 * picked. It also covers the offline banner that disables the screen, the reload once the network
 * returns, and full screen without a title in landscape.
 */
package eu.brivivan.howto_tutorial_videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsHomeWithLockedDrawerAndSearch() {
        UserActions.storeLanguage("en");
        MainActivity activity = UserActions.launchHome();
        RecyclerView list = activity.findViewById(R.id.recycler);

        assertEquals(R.id.nav_home, UserActions.currentDestination(activity));
        assertEquals(activity.getString(R.string.menu_home), activity.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.txtConnection).getVisibility());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.search).isVisible());
        // No dialog shows, because a language was stored before launch.
        assertNull(UserActions.showingDialog());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The lock stops swipes only; the test expects the toolbar's navigation button to open the
        // drawer anyway.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The navigation button is the toolbar's ImageButton child, so clicking each such
            // child presses it.
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        // Each frame a device draws moves the drawer on.
        AppHost.runUntil(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
    }

    @Test
    public void languageIsAskedUntilChosenAndReloadsHome() {
        // No language is stored here, so the launch asks for one.
        MainActivity activity = AppHost.launch().get();
        AppHost.runUntil(() -> UserActions.showingDialog() != null);
        AlertDialog first = (AlertDialog) UserActions.showingDialog();
        // The dialog is not cancelable, and a dismissed dialog is replaced by a new one, so the
        // user cannot get past without picking a language.
        assertFalse(shadowOf(first).isCancelable());
        first.dismiss();
        AppHost.runUntil(() -> UserActions.showingDialog() != null);
        AlertDialog again = (AlertDialog) UserActions.showingDialog();
        assertNotSame(first, again);

        ListView languages = again.getListView();
        assertEquals(new Language().getLanguages().length, languages.getAdapter().getCount());
        // Position 1 maps to "de" through Language's id table, as the stored value below confirms.
        languages.performItemClick(languages.getAdapter().getView(1, null, languages), 1, 1);
        AppHost.runUntil(() -> UserActions.showingDialog() == null);
        // This reads the same preferences file that storeLanguage writes.
        assertEquals("de", activity.getSharedPreferences(AppConstants.SETTINGS_KEY, Context.MODE_PRIVATE)
                .getString("Syllabus.Language", null));
        RecyclerView list = activity.findViewById(R.id.recycler);
        // The home list reloads in German once the dialog closes.
        AppHost.runUntil(() -> list.findViewHolderForAdapterPosition(0) != null && "Textverarbeitung".equals(
                ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText().toString()));

        NavigationView drawerMenu = activity.findViewById(R.id.nav_view);
        drawerMenu.getMenu().performIdentifierAction(R.id.mnu_language, 0);
        AppHost.runUntil(() -> UserActions.showingDialog() != null);
        // Reopened from the drawer, the dialog checks the position of the stored language.
        assertEquals(1, ((AlertDialog) UserActions.showingDialog()).getListView().getCheckedItemPosition());
    }

    @Test
    public void offlineDisablesTheScreenAndOnlineReloadsHome() {
        UserActions.storeLanguage("en");
        MainActivity activity = UserActions.launchHome();
        RecyclerView list = activity.findViewById(R.id.recycler);
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);

        // The activity treats a null active network as offline once the connectivity broadcast
        // arrives.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.runUntil(() -> activity.findViewById(R.id.txtConnection).getVisibility() == View.VISIBLE);
        // While offline, the list and the toolbar are both disabled behind the banner.
        assertFalse(list.isEnabled());
        assertFalse(activity.findViewById(R.id.toolbar).isEnabled());

        int before = UserActions.serverRequests().size();
        // Any connected network will do; a mobile one is used here.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.runUntil(() -> activity.findViewById(R.id.txtConnection).getVisibility() == View.GONE);
        assertTrue(list.isEnabled());
        // Coming back online downloads the English syllabus again; skipping the earlier requests
        // keeps the first load from counting.
        AppHost.runUntil(() -> UserActions.serverRequests().stream().skip(before)
                .anyMatch(r -> r.equals("GET /tutorials_en.json")));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeStartsFullScreenWithoutTitle() {
        UserActions.storeLanguage("en");
        MainActivity activity = AppHost.launch().get();
        Window window = activity.getWindow();
        assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
        // FLAG_FULLSCREEN is one bit of the flags, so the mask tests it alone.
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }
}
