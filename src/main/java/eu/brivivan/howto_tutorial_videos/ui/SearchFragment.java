/*
 * Shows search results for a query and tree id taken from the fragment arguments, and lets the
 * user tick results to watch. onCreateView sets up the list and the activity's floating button,
 * then SearchQuestions posts the query. The response comes back through onTaskCompleted into
 * ShowData, which fills the adapter and the result count. Each item click rebuilds SearchResults
 * from the ticked rows, and the button sends that list as JSON to the video page.
 */
package eu.brivivan.howto_tutorial_videos.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import eu.brivivan.howto_tutorial_videos.Adapters.SearchResultsBaseAdapter;
import eu.brivivan.howto_tutorial_videos.AppConstants;
import eu.brivivan.howto_tutorial_videos.Helper;
import eu.brivivan.howto_tutorial_videos.Interfaces.OnTaskCompleted;
import eu.brivivan.howto_tutorial_videos.Interfaces.ToolbarInterface;
import eu.brivivan.howto_tutorial_videos.R;
import eu.brivivan.howto_tutorial_videos.SearchItemDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFragment extends Fragment implements OnTaskCompleted {

    /**
     * Starts empty so the adapter has a list before the download finishes; ShowData replaces it
     * with a new list rather than filling this one.
     */
    private List<SearchItemDTO> mSearchResults = new ArrayList<>();
    private SearchResultsBaseAdapter listViewDataAdapter;
    private FloatingActionButton fab;
    private SharedPreferences mPreferences;
    /**
     * The ticked results, rebuilt on each item click and serialised by the button; null until the
     * first click.
     */
    private List<SearchItemDTO> SearchResults;
    private TextView txtResults;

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
        final View root = inflater.inflate(R.layout.fragment_search, container, false);

        mPreferences = requireActivity().getSharedPreferences(AppConstants.SETTINGS_KEY, Context.MODE_PRIVATE);

        Bundle args = getArguments();
        // The arguments carry the query and tree id; getInt yields 0 when "tree_id" is absent.
        String SearchQuery = args.getString("query");
        int SelectedTreeID = args.getInt("tree_id");

        toolbarCallback.ModifyToolbar(SearchQuery);
        toolbarCallback.ShowSearchButton();

        ListView lv = root.findViewById(R.id.search_list_view_with_checkbox);
        txtResults = root.findViewById(R.id.txt_results_found);

        // The adapter starts on the empty list; ShowData later hands it the parsed results through
        // setData.
        listViewDataAdapter = new SearchResultsBaseAdapter(requireActivity().getApplicationContext(), mSearchResults);

        lv.setAdapter(listViewDataAdapter);

        listViewDataAdapter.notifyDataSetChanged();

        // react on user clicks
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Selecting a list-item will check off its checkbox
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                SearchItemDTO mData = (SearchItemDTO) parent.getAdapter().getItem(position);
                CheckBox cb = view.findViewById(R.id.list_item_checkbox);

                if (mData.isChecked()) {
                    cb.setChecked(false);
                    mData.setChecked(false);
                } else {
                    cb.setChecked(true);
                    mData.setChecked(true);
                }

                // Update the ListView to be shown on the screen
                listViewDataAdapter.notifyDataSetChanged();

                SearchResults = new ArrayList<>();
                // Build a collection of all selected checkboxes
                for (int i = 0; i < parent.getAdapter().getCount(); i++) {
                    View item = parent.getAdapter().getView(i, view, parent);
                    CheckBox cb2 = item.findViewById(R.id.list_item_checkbox);
                    if (cb2.isChecked()) {
                        SearchItemDTO mData2 = (SearchItemDTO) parent.getAdapter().getItem(i);
                        SearchResults.add(mData2);
                    }
                }

                // Hide the floating button if no items are selected
                fab.setVisibility(SearchResults.size() > 0 ? View.VISIBLE : View.INVISIBLE);
            }

        });

        // The button is looked up in the activity's layout, not in root. It is assigned after the
        // item listener is registered, which works because that listener only runs once the user
        // taps.
        fab = requireActivity().findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Go to video page

                Bundle resultBundle = new Bundle();
                // The video page receives the whole selection as one JSON array string under
                // "SingleQuestions".
                resultBundle.putString("SingleQuestions", new Gson().toJson(SearchResults));

                // Hidden before navigating so it does not stay over the next page.
                fab.setVisibility(View.INVISIBLE);
                Navigation.findNavController(root).navigate(R.id.nav_video_tutorial, resultBundle);

            }
        });

        // Runs last, after the adapter and listeners exist, so the results can be shown whenever
        // the response arrives.
        SearchQuestions(SearchQuery, SelectedTreeID);

        return root;
    }


    /**
     * Builds a JSON body with action "search", the query, the tree id as a string and a language,
     * and posts it with the data.php URL. For example, query "wifi", tree 3 and no stored language
     * give action=search, query=wifi, tree_id=3, language=en.
     */
    public void SearchQuestions(String SearchQuery, int SelectedTreeID) {
        Map<String, String> postData = new HashMap<>();
        postData.put("action", "search");
        postData.put("query", SearchQuery);
        postData.put("tree_id", String.valueOf(SelectedTreeID));
        // Falls back to "en" both when preferences are not loaded yet and when the key is missing.
        String Language = mPreferences != null ? mPreferences.getString("Syllabus.Language", "en") : "en";
        postData.put("language", Language != null ? Language : "en"); // defaults to English if null

        String[] postArray = {AppConstants.DATA_URL + "data.php", new Gson().toJson(postData)};
        // The task is given a two-element array, URL first and JSON body second, and this fragment
        // as its OnTaskCompleted listener.
        new Helper.getData(this).execute(postArray);
    }

    private void ShowData(String downloadResult) {
        // An empty string is treated as no result, so the list and count stay as they were.
        if (!downloadResult.equals("")) {
            mSearchResults = new ArrayList<>();
            // Any failure inside this block skips the adapter and count update, so items parsed
            // before the failure are not shown.
            try {
                JSONObject responseJSON = new JSONObject(downloadResult);
                // Expects an object with a "questions" array whose entries carry qid, text and
                // video; a missing key throws and ends the parse.
                JSONArray listArray = responseJSON.getJSONArray("questions");
                for (int i = 0; i < listArray.length(); i++) {
                    JSONObject obj = listArray.getJSONObject(i);

                    SearchItemDTO currItem = new SearchItemDTO();
                    currItem.setItemID(obj.getInt("qid"));
                    currItem.setItemText(obj.getString("text"));
                    currItem.setItemVideo(obj.getString("video"));

                    mSearchResults.add(currItem);
                }

                listViewDataAdapter.setData(mSearchResults);
                listViewDataAdapter.notifyDataSetChanged();

                // The count is passed twice, once to pick the plural form and once as the format
                // argument, so 1 result and 3 results use different strings.
                txtResults.setText(requireActivity().getResources().getQuantityString(R.plurals.RESULTS_FOUND, mSearchResults.size(), mSearchResults.size()));
                txtResults.setVisibility(View.VISIBLE);

            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try
        {
            // The button belongs to the activity and outlives this view, so it is hidden here; any
            // exception from this call is ignored.
            fab.setVisibility(View.GONE);
        } catch (Exception ignored) {}
    }


    @Override
    public void onTaskCompleted(String downloadResult) {
        // A null result is skipped, so ShowData only handles non-null strings.
        if (downloadResult != null) {
            ShowData(downloadResult);
        }
    }
}
