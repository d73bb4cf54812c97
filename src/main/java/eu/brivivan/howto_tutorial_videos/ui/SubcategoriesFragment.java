/*
 * Lists a syllabus's subcategories as a checklist ordered by level and sends the ticked ids to the
 * video page. onCreateView reads the syllabus id, software versions, ignored ids and language
 * override from the arguments, sets up the list and the activity's floating button, then requests
 * the list. The response comes back through onTaskCompleted into ShowData. Ticking or unticking a
 * row cascades to the deeper rows directly below it, and each click rebuilds
 * SelectedSubcategories. When only one subcategory comes back, ShowData skips the list and opens
 * its tutorials at once.
 */
package eu.brivivan.howto_tutorial_videos.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import eu.brivivan.howto_tutorial_videos.Adapters.ListViewItemCheckboxBaseAdapter;
import eu.brivivan.howto_tutorial_videos.AppConstants;
import eu.brivivan.howto_tutorial_videos.Helper;
import eu.brivivan.howto_tutorial_videos.Interfaces.OnTaskCompleted;
import eu.brivivan.howto_tutorial_videos.Interfaces.ToolbarInterface;
import eu.brivivan.howto_tutorial_videos.ListViewItemDTO;
import eu.brivivan.howto_tutorial_videos.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubcategoriesFragment extends Fragment implements OnTaskCompleted {

    /**
     * Starts empty so the adapter has a list to show; ShowData swaps in a new list.
     */
    private List<ListViewItemDTO> mSyllabus = new ArrayList<>();
    private ListViewItemCheckboxBaseAdapter listViewDataAdapter;
    /**
     * The syllabus id from the "ID" argument, and 0 until onCreateView reads it.
     */
    private int SyllabusID = 0;
    private FloatingActionButton fab;
    /**
     * Set true only after a response parses without error; GetSubcategories() checks it so it does
     * not send a second request.
     */
    private boolean subcategoriesDownloaded = false;
    private SharedPreferences mPreferences;
    private String SoftwareVersions = "";
    private String LanguageOverride = "";
    /**
     * Ids of the ticked rows, rebuilt on each click or set to the single id in ShowData; null
     * before either happens.
     */
    private List<Integer> SelectedSubcategories;
    /**
     * Kept so ShowData, which runs after onCreateView has returned, can still find the navigation
     * controller.
     */
    private View ThisView = null;
    /**
     * Ids sent to the server to leave out; null when the argument is absent, and then the key is
     * not sent.
     */
    private List<Integer> IgnoredSubcategories = null;

    private ToolbarInterface toolbarCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The hosting activity provides the toolbar callbacks
        toolbarCallback = (ToolbarInterface) getActivity();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        toolbarCallback.ModifyToolbar(requireActivity().getString(R.string.WATCH_VIDEOS_FOR));

        toolbarCallback.ShowSearchButton();

        ThisView = inflater.inflate(R.layout.fragment_subcategories, container, false);

        mPreferences = requireActivity().getSharedPreferences(AppConstants.SETTINGS_KEY, Context.MODE_PRIVATE);

        Bundle bundle = this.getArguments();
        // getInt yields 0 if "ID" is missing, and getString yields null for a missing string
        // argument.
        SyllabusID = bundle.getInt("ID");
        SoftwareVersions = bundle.getString("SoftwareVersions");
        IgnoredSubcategories = bundle.getIntegerArrayList("IgnoredSubcategories");
        LanguageOverride = bundle.getString("LanguageOverride");

        ListView lv = ThisView.findViewById(R.id.list_view_with_checkbox);

        listViewDataAdapter = new ListViewItemCheckboxBaseAdapter(requireActivity().getApplicationContext(), mSyllabus);

        lv.setAdapter(listViewDataAdapter);

        listViewDataAdapter.notifyDataSetChanged();


        // The floating button lives in the activity's layout and is also used by the search page,
        // so it is looked up through requireActivity.
        fab = requireActivity().findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Go to video page with the selected subcategories
                Bundle bundle = new Bundle();
                // The cast holds because every assignment to SelectedSubcategories stores an
                // ArrayList.
                bundle.putIntegerArrayList("SelectedSubcategories", (ArrayList<Integer>)SelectedSubcategories);
                bundle.putString("SoftwareVersions", SoftwareVersions);
                bundle.putString("LanguageOverride", LanguageOverride);

                fab.setVisibility(View.INVISIBLE);
                Navigation.findNavController(ThisView).navigate(R.id.nav_video_tutorial, bundle);

            }
        });

        // react on user clicks
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Selecting a list-item will check off its checkbox
            // All generation levels below that item will be automatically added/removed
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                ListViewItemDTO mData = (ListViewItemDTO) parent.getAdapter().getItem(position);
                CheckBox cb = view.findViewById(R.id.list_item_checkbox);

                if (mData.isChecked()) {
                    cb.setChecked(false);
                    mData.setChecked(false);

                    // Check for sublevels
                    for (int i = position + 1; i < parent.getAdapter().getCount(); i++) {
                        ListViewItemDTO mData2 = (ListViewItemDTO) parent.getAdapter().getItem(i);

                        // This new item is a sublevel. Deselect it
                        if (mData2.getItemLevel() > mData.getItemLevel()) {
                            // The child's view is fetched so its checkbox matches the item flag,
                            // because the rebuild loop below reads checkboxes.
                            View item = parent.getAdapter().getView(i, view, parent);
                            CheckBox cb2 = item.findViewById(R.id.list_item_checkbox);
                            cb2.setChecked(false);
                            mData2.setChecked(false);
                        }
                        // This item is the same or a higher level than this one. No need to remove any more sublevels
                        else {
                            break;
                        }
                    }
                } else {
                    cb.setChecked(true);
                    mData.setChecked(true);

                    // Check for sublevels
                    for (int i = position + 1; i < parent.getAdapter().getCount(); i++) {
                        ListViewItemDTO mData2 = (ListViewItemDTO) parent.getAdapter().getItem(i);

                        // This new item is a sublevel. Add it, and check if it has another sublevel
                        if (mData2.getItemLevel() > mData.getItemLevel()) {
                            View item = parent.getAdapter().getView(i, view, parent);
                            CheckBox cb2 = item.findViewById(R.id.list_item_checkbox);
                            cb2.setChecked(true);
                            mData2.setChecked(true);
                        }
                        // This item is the same or a higher level than this one. No need to add any more sublevels
                        else {
                            break;
                        }
                    }
                }

                // Update the ListView to be shown on the screen
                listViewDataAdapter.notifyDataSetChanged();

                SelectedSubcategories = new ArrayList<>();
                // Build a collection of all selected checkboxes
                for (int i = 0; i < parent.getAdapter().getCount(); i++) {
                    View item = parent.getAdapter().getView(i, view, parent);
                    CheckBox cb2 = item.findViewById(R.id.list_item_checkbox);
                    if (cb2.isChecked()) {
                        ListViewItemDTO mData2 = (ListViewItemDTO) parent.getAdapter().getItem(i);
                        SelectedSubcategories.add(mData2.getItemID());
                    }
                }

                // Hide the floating button if no items are selected
                fab.setVisibility(SelectedSubcategories.size() > 0 ? View.VISIBLE : View.INVISIBLE);
            }

        });

        // Reset so a recreated view always requests fresh data, even if an earlier view had
        // already downloaded it.
        subcategoriesDownloaded = false;
        // Runs after the adapter and listeners exist, so the response can be shown whenever it
        // arrives.
        GetSubcategories(true);

        return ThisView;
    }

    /**
     * Returns the syllabus id read from the arguments, or 0 before onCreateView.
     */
    public int getTreeID()
    {
        return SyllabusID;
    }

    /**
     * Builds a JSON body from the syllabus id, software versions, optional ignored ids and the
     * language, and posts it with the data.php URL; this fragment is the OnTaskCompleted listener.
     */
    public void GetSubcategories(boolean bMustGet) {

        Map<String, String> postData = new HashMap<>();
        postData.put("action", "getSubcategories");
        postData.put("syllabus", String.valueOf(SyllabusID));
        postData.put("software", SoftwareVersions);
        if (IgnoredSubcategories != null)
            postData.put("ignored_subcategories", TextUtils.join(",", IgnoredSubcategories));

        String Language = mPreferences != null ? mPreferences.getString("Syllabus.Language", "en") : "en";
        // A non-empty override wins over the stored language: stored "de" with override "fr" sends
        // "fr", while an empty or null override keeps "de".
        if (LanguageOverride != null && !LanguageOverride.equals("")) {
            Language = LanguageOverride; // Use a different language if one was specified
        }
        postData.put("language", Language != null ? Language : "en"); // defaults to English if null

        String[] postArray = {AppConstants.DATA_URL + "data.php", new Gson().toJson(postData)};
        new Helper.getData(SubcategoriesFragment.this).execute(postArray);
    }

    /**
     * Sends a request only if no response has been parsed yet; otherwise does nothing.
     */
    public void GetSubcategories() {
        if (!subcategoriesDownloaded) {
            GetSubcategories(false);
        }
    }

    private void ShowData(String downloadResult) {
        // An empty string counts as no result and leaves the list untouched.
        if (!downloadResult.equals("")) {
            mSyllabus = new ArrayList<>();
            try {
                JSONObject responseJSON = new JSONObject(downloadResult);
                // Expects a "syllabus" array whose entries carry id, descr and level; level drives
                // the cascading ticks on click.
                JSONArray listArray = responseJSON.getJSONArray("syllabus");
                for (int i = 0; i < listArray.length(); i++) {
                    JSONObject obj = listArray.getJSONObject(i);

                    ListViewItemDTO currItem = new ListViewItemDTO();
                    currItem.setItemID(obj.getInt("id"));
                    currItem.setItemText(obj.getString("descr"));
                    currItem.setItemLevel(obj.getInt("level"));

                    mSyllabus.add(currItem);
                }

                listViewDataAdapter.setData(mSyllabus);
                listViewDataAdapter.notifyDataSetChanged();

                // If there is only a single subcategory, show that subcategory's tutorials directly
                if (mSyllabus.size() == 1) {
                    SelectedSubcategories = new ArrayList<>();
                    SelectedSubcategories.add(mSyllabus.get(0).getItemID());

                    Bundle bundle = new Bundle();
                    bundle.putIntegerArrayList("SelectedSubcategories", (ArrayList<Integer>)SelectedSubcategories);
                    bundle.putString("SoftwareVersions", SoftwareVersions);
                    bundle.putString("LanguageOverride", LanguageOverride);

                    fab.setVisibility(View.INVISIBLE);
                    // Popping first removes this page from the back stack, so going back from the
                    // video page skips a list that would hold only one row.
                    Navigation.findNavController(ThisView).popBackStack(); // remove current fragment
                    Navigation.findNavController(ThisView).navigate(R.id.nav_video_tutorial, bundle);

                }

                // Reached only if parsing and any navigation succeeded; after a failure the flag
                // stays false, so GetSubcategories() can ask again.
                subcategoriesDownloaded = true;

            } catch (Exception e) {
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try
        {
            // The shared button outlives this view, so it is hidden here; any exception from this
            // call is ignored.
            fab.setVisibility(View.GONE);
        } catch (Exception ignored) {}
    }


    @Override
    public void onTaskCompleted(String downloadResult ) {
        // A null result is skipped, so ShowData only handles non-null strings.
        if (downloadResult != null) {
            ShowData(downloadResult);
        }
    }
}
