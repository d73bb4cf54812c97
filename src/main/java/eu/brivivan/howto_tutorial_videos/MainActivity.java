/*
 * Hosts the drawer, toolbar and navigation graph, and reacts to connectivity changes, the
 * training-language choice and search requests. onCreate registers a NetworkReceiver whose
 * onReceive calls back onNetworkChanged. That method toggles the offline banner, enables or
 * disables every view under the content root and, once back online on the home destination,
 * reloads HomeFragment. The language id lives under the Syllabus.Language preference;
 * showSelectLanguageDialog writes it and keeps reopening until one is saved. Searches from the
 * toolbar dialog go through onSearchSubmit, which picks a tree id from the current destination and
 * navigates to nav_search, with mLastSearchTreeId carrying that id into repeated searches.
 */
package eu.brivivan.howto_tutorial_videos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import java.util.List;

import eu.brivivan.howto_tutorial_videos.Interfaces.OnNetworkChanged;
import eu.brivivan.howto_tutorial_videos.Interfaces.OnSearchSubmit;
import eu.brivivan.howto_tutorial_videos.Interfaces.ToolbarInterface;
import eu.brivivan.howto_tutorial_videos.ui.HomeFragment;
import eu.brivivan.howto_tutorial_videos.ui.SubcategoriesFragment;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,ToolbarInterface,OnNetworkChanged, OnSearchSubmit {

    /**
     * Built in onCreate with nav_home as the only top-level destination, and shared by the
     * action-bar setup and onSupportNavigateUp so both agree on where the up arrow appears.
     */
    private AppBarConfiguration mAppBarConfiguration;
    private AdView mAdView;
    private DrawerLayout mDrawerLayout;
    private Toolbar mToolbar = null;
    /**
     * Null until onCreateOptionsMenu runs; ShowSearchButton and HideSearchButton do nothing while
     * it is null, so calls made before the menu is inflated have no effect.
     */
    private Menu mMenu = null;
    /**
     * Registered in onCreate and unregistered in onDestroy, so broadcasts reach this activity only
     * between those two calls.
     */
    private NetworkReceiver receiver;
    /**
     * Assigned in onCreate; onNetworkChanged and onSearchSubmit dereference it without a null
     * check, so they rely on onCreate having completed.
     */
    private NavController navController = null;
    /**
     * Tree id of the most recent search: 0 when it started on home, the shown category's id when
     * it started in subcategories; reused when the user searches again from the results screen.
     */
    private int mLastSearchTreeId = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Check whether the device is in landscape orientation
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // If it is, hide the title
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // And hide the status bar
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        //Register the receiver for tracking network changes
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The activity itself is passed as the listener, so every connectivity broadcast ends in
        // onNetworkChanged below.
        receiver = new NetworkReceiver(this);
        this.registerReceiver(receiver, filter);

        // The landscape window feature is requested before this call because requestWindowFeature
        // must run before any content is added, otherwise the framework throws.
        setContentView(R.layout.activity_main);

        // Any failure while installing the toolbar is swallowed, which can leave mToolbar null and
        // the activity without a support action bar.
        try {
            mToolbar = findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
        } catch (Exception ignored) {}

        mDrawerLayout = findViewById(R.id.drawer_layout);
        // Locked closed so swipe gestures cannot open the drawer.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        mAppBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_home)
                .setDrawerLayout(mDrawerLayout)
                .build();

        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);
        // setupWithNavController installs its own item-selected listener on navigationView, so
        // that listener is the one in effect after this line.
        NavigationUI.setupWithNavController(navigationView, navController);

        // Check what languge is stored
        SharedPreferences prefs = getSharedPreferences(AppConstants.SETTINGS_KEY, Context.MODE_PRIVATE);

        // If the stored id is absent (null) or rejected by languageExists, the user is made to
        // pick a language before using the app.
        if (!new Language().languageExists(prefs.getString("Syllabus.Language", null))) {
            showSelectLanguageDialog();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards against onCreate having failed before the receiver was created.
        if(receiver != null) {
            this.unregisterReceiver(receiver);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Records the current orientation under the key ORIENTATION before the superclass saves
        // the rest of the state.
        outState.putInt("ORIENTATION", getResources().getConfiguration().orientation);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Kept so the search item's visibility can be switched later.
        mMenu = menu;
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // NavigationUI.navigateUp opens the drawer on a top-level destination and pops the back
        // stack elsewhere; when it returns false the default up handling runs instead.
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }

    /**
     * Shows a dialog to select the preferred training material language
     */
    private void showSelectLanguageDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.training_material_language_text);
        final SharedPreferences prefs = getSharedPreferences(AppConstants.SETTINGS_KEY, Context.MODE_PRIVATE);
        final Language language = new Language();
        String savedLanguageID = prefs.getString("Syllabus.Language",null);
        // -1 means no radio button is preselected, and it stays -1 when nothing is saved or the
        // saved id's name is not in the list; for example, with languages {A, B, C} and a saved id
        // that maps to B, checkedItem becomes 1.
        int checkedItem = -1;
        if (savedLanguageID != null) {
            String[] langs = language.getLanguages();
            String savedLang = language.getLanguageFromID(savedLanguageID);
            for (int i=0;i<langs.length;i++) {
                if (langs[i].equals(savedLang)) {
                    checkedItem = i;
                    break;
                }
            }
        }

        // Tapping an item saves at once, with no confirm button; the tapped index is turned into
        // an id through getLanguageIDFromIndex, so that lookup and getLanguages must share the
        // same order.
        b.setSingleChoiceItems(language.getLanguages(), checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = prefs.edit();
                String savedLanguageID = language.getLanguageIDFromIndex(which);
                editor.putString("Syllabus.Language",savedLanguageID);
                editor.apply();
                // Dismissing fires the dismiss listener below, which now finds a saved id and does
                // not reopen the dialog.
                dialog.dismiss();
                // Now load again the main screen to refresh the list of video categories
                try {
                    // Takes the nav host's first child fragment to be HomeFragment; if another
                    // screen is showing, the cast throws and the catch skips the reload.
                    NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                    List<Fragment> fragments = navHostFragment.getChildFragmentManager().getFragments();
                    HomeFragment homeFragment = (HomeFragment)fragments.get(0);
                    homeFragment.LoadData(true);   // Load data with the new preferred language
                }
                catch (Exception ignored) {}
            }
        });

        b.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // When the dialog box is closed, check if the user has selected a language.
                // If not, show him the same dialog box, because this is a mandatory piece of information
                String savedLanguageID = prefs.getString("Syllabus.Language",null);
                // Reopening on every dismissal without a saved id is what makes the choice
                // mandatory.
                if (savedLanguageID == null) {
                    showSelectLanguageDialog();
                }
            }
        });

        try {
            AlertDialog a = b.create();
            // Neither the back key nor outside taps can close the dialog, so picking a language is
            // the way out.
            a.setCancelable(false);
            a.setCanceledOnTouchOutside(false);
            a.show();
        } catch (Exception ignored) {
            // If building or showing the dialog throws, only a short toast appears and no language
            // is saved.
            Toast.makeText(this, R.string.training_material_language, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void ModifyToolbar(String text) {
        // getSupportActionBar returns null when no toolbar was installed; the catch turns that
        // case into a no-op.
        try {
            //noinspection ConstantConditions
            getSupportActionBar().setTitle(text);
        } catch (Exception ignored) {}
    }

    @Override
    public void ShowSearchButton() {
        if (mMenu != null) {
            MenuItem item = mMenu.findItem(R.id.search);
            item.setVisible(true);
        }
    }

    @Override
    public void HideSearchButton() {
        if (mMenu != null) {
            MenuItem item = mMenu.findItem(R.id.search);
            item.setVisible(false);
        }
    }

    /**
     * Same handling as onNavigationItemSelected: the language item opens the dialog, and any item
     * closes the drawer.
     */
    public void onMenuItemSelected(MenuItem item) {
        if (item.getItemId()== R.id.mnu_language) showSelectLanguageDialog();
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        if (item.getItemId()== R.id.mnu_language) showSelectLanguageDialog();
        mDrawerLayout.closeDrawer(GravityCompat.START);
        // Returning false tells NavigationView not to show the item as selected.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // A fresh EditText and dialog are built on each tap of the search item; both the Search
        // button and the keyboard's search action end in onSearchSubmit with trimmed text.
        if (item.getItemId()== R.id.search) {
            final EditText txtInput = new EditText(this);

            txtInput.setInputType(InputType.TYPE_CLASS_TEXT);
            txtInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            txtInput.setSingleLine(true);

            final AlertDialog dlg = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.SEARCH))
                    .setMessage(getString(R.string.SEARCH_TIP))
                    .setView(txtInput)
                    .setPositiveButton(getString(R.string.BTN_SEARCH), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String searchTxt = txtInput.getText().toString().trim();
                            onSearchSubmit(searchTxt);
                        }
                    })
                    .setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create();

            // Only outside taps are blocked; the back key still cancels the dialog.
            dlg.setCanceledOnTouchOutside(false);
            dlg.show();

            // On carriage return
            txtInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        String searchTxt = txtInput.getText().toString().trim();
                        try {
                            dlg.dismiss();
                        } catch (Exception ignored) {
                        }
                        onSearchSubmit(searchTxt);
                        // Returning true consumes the action so the keyboard runs no default
                        // handling for it.
                        return true;
                    }
                    return false;
                }
            });
        }

        // Search is not reported as consumed here; the superclass result is returned for every
        // item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Utility method to enable/disable all items in a given view group
     * @param viewGroup : The viewgroup to enable/disable
     * @param enabled : Enabled or disabled
     */
    public static void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
        // Recurses depth-first so nested children are reached too; only descendants change, not
        // the group passed in, and a group with no children is left as it is.
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            view.setEnabled(enabled);
            if (view instanceof ViewGroup) {
                enableDisableViewGroup((ViewGroup) view, enabled);
            }
        }
    }

    @Override
    public void onNetworkChanged(boolean isOnline) {

        // Show a message in the top bar
        TextView txtNoConnection = findViewById(R.id.txtConnection);

        // The banner is visible only while offline.
        if (txtNoConnection != null) txtNoConnection.setVisibility(isOnline?View.GONE:View.VISIBLE);

        // Enable/disable all buttons according to connection status
        try {
            // android.R.id.content is the root of the activity's layout, so every view under it,
            // drawer and toolbar included, is switched together.
            enableDisableViewGroup(findViewById(android.R.id.content), isOnline);
        } catch (Exception ignored) {}

        if (isOnline) {
            // Reload data when connection is recovered
            NavDestination dst = navController.getCurrentDestination();
            if (dst != null) {
                // Only the home destination reloads on reconnect; this block casts the nav host's
                // first child fragment to HomeFragment without a surrounding try.
                if (dst.getId()==R.id.nav_home) {
                    NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                    List<Fragment> fragments = navHostFragment.getChildFragmentManager().getFragments();
                    HomeFragment homeFragment = (HomeFragment)fragments.get(0);
                    homeFragment.LoadData(true);
                }
            }
        }
    }

    public class NetworkReceiver extends BroadcastReceiver {

        /**
         * The callback target, set once through the constructor.
         */
        OnNetworkChanged onNetworkChangedListener;

        public NetworkReceiver(OnNetworkChanged onNetworkChangedListener) {
            this.onNetworkChangedListener = onNetworkChangedListener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // Any active network, Wi-Fi or another type, reports online; only a null active
            // network reports offline.
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                onNetworkChangedListener.onNetworkChanged(true);
            } else if (networkInfo != null) {
                onNetworkChangedListener.onNetworkChanged(true);
            } else {
                onNetworkChangedListener.onNetworkChanged(false);
            }
        }
    }

    @Override
    public void onSearchSubmit(String txt) {
        // When the user submits the search term, navigate to the search result
        if (txt.length()<2) {
            // Trimmed queries shorter than two characters, such as an empty or one-letter string,
            // get a toast and no navigation.
            Toast.makeText(this, getString(R.string.QUERY_MIN_2CHARS), Toast.LENGTH_LONG).show();
        } else {
            // The tree id sent with the query depends on where the search started; on any other
            // destination, or when there is no current destination, nothing happens.
            NavDestination dst = navController.getCurrentDestination();
            if (dst != null) {
                int id = dst.getId();
                if (id == R.id.nav_home) {
                    // If we call a search from the top screen, tree id = 0
                    mLastSearchTreeId = 0;
                    Bundle bundle = new Bundle();
                    bundle.putString("query", txt);
                    bundle.putInt("tree_id", 0);
                    navController.navigate(R.id.nav_search, bundle);
                } else if (id == R.id.nav_subcategories) {
                    // Search in the category currently shown
                    NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                    List<Fragment> fragments = navHostFragment.getChildFragmentManager().getFragments();
                    // Takes the nav host's first child fragment to be the SubcategoriesFragment
                    // being shown, and reads its tree id from it.
                    SubcategoriesFragment sbFragment = (SubcategoriesFragment) fragments.get(0);
                    mLastSearchTreeId = sbFragment.getTreeID();
                    Bundle bundle = new Bundle();
                    bundle.putString("query", txt);
                    bundle.putInt("tree_id", mLastSearchTreeId);
                    navController.navigate(R.id.nav_search, bundle);
                }
                else if (id == R.id.nav_search) {
                    // Based on the text that the user writes, search on the same category
                    Bundle bundle = new Bundle();
                    bundle.putString("query", txt);
                    // Reuses the previous search's tree id, so a refined query stays within the
                    // same category.
                    bundle.putInt("tree_id", mLastSearchTreeId);
                    navController.navigate(R.id.nav_search, bundle);
                }
            }
        }

    }
}
