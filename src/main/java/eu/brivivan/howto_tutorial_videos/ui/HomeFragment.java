/*
 * Shows the top level of the tutorial syllabus and loads it. The JSON is read from
 * SharedPreferences while its stored expiry has not passed; otherwise it is downloaded for the
 * preferred language. A download result arrives in onTaskCompleted, which caches it with a
 * ten-minute expiry and parses it. ShowData turns the items into the adapter's list and clears the
 * cache when the document cannot be parsed. A row click passes the whole syllabus string and the
 * item's ID to the second-level screen, or straight to subcategories for items without groups.
 */
package eu.brivivan.howto_tutorial_videos.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import eu.brivivan.howto_tutorial_videos.Adapters.RecyclerListAdapter;
import eu.brivivan.howto_tutorial_videos.AppConstants;
import eu.brivivan.howto_tutorial_videos.Helper;
import eu.brivivan.howto_tutorial_videos.Interfaces.OnRecyclerItemClick;
import eu.brivivan.howto_tutorial_videos.Interfaces.OnTaskCompleted;
import eu.brivivan.howto_tutorial_videos.Interfaces.ToolbarInterface;
import eu.brivivan.howto_tutorial_videos.Models.MainViewModel;
import eu.brivivan.howto_tutorial_videos.Models.TrainingItem;
import eu.brivivan.howto_tutorial_videos.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements OnTaskCompleted, OnRecyclerItemClick {

    private MainViewModel mainViewModel;

    private ToolbarInterface toolbarCallback;
    private List<TrainingItem> mTrainingItems;
    /**
     * The syllabus text last loaded; every click passes it on as Syllabus.JSON, and it stays empty
     * until data arrives.
     */
    private String mSyllabusJSON = "";
    private SharedPreferences mPreferences;

    private RecyclerListAdapter mRecyclerListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbarCallback = (ToolbarInterface) getActivity();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        toolbarCallback.ShowSearchButton();
        toolbarCallback.ModifyToolbar(requireActivity().getString(R.string.menu_home));

        View root = inflater.inflate(R.layout.fragment_home, container, false);

        RecyclerView recyclerView;
        RecyclerView.LayoutManager mLayoutManager;

        recyclerView = root.findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);

        // Must be set before LoadData, which reads the language and the cache entries from it.
        mPreferences = requireActivity().getSharedPreferences(AppConstants.SETTINGS_KEY, Context.MODE_PRIVATE);

        mRecyclerListAdapter = new RecyclerListAdapter(mTrainingItems, getActivity(), this);
        recyclerView.setAdapter(mRecyclerListAdapter);

        LoadData();

        return root;
    }

    public void LoadData() {
        LoadData(false);
    }

    /**
     * All times are in seconds, and Syllabus.JSON.Time holds an expiry rather than a save time.
     * Saved at second 1000, it holds 1600: the cache is used through second 1600, and a download
     * starts at 1601 or whenever forceDownload is true.
     */
    public void LoadData(boolean forceDownload) {
        long epoch = System.currentTimeMillis() / 1000;
        // The language defaults to en, giving the URL DATA_URL + "tutorials_en.json".
        String lang = mPreferences.getString("Syllabus.Language", "en");

        if (!forceDownload && AppConstants.USE_CACHE
                && mPreferences.getLong("Syllabus.JSON.Time", 0) >= epoch
                && mPreferences.getString("Syllabus.JSON", null) != null) {
            mSyllabusJSON = mPreferences.getString("Syllabus.JSON", "");
            ShowData(mSyllabusJSON);
        } else {
            // This fragment is passed to the fetch; a result delivered to onTaskCompleted is
            // stored and then shown.
            new Helper.getJsonData(this).execute(AppConstants.DATA_URL + "tutorials_" + lang + ".json");
        }
    }

    /**
     * A null string is ignored. An error inside one item is caught for that item alone, so it is
     * dropped and the rest still show. Failing to parse the document or read its items array
     * clears both cache entries instead.
     */
    private void ShowData(String jsonString) {
        if (jsonString != null) {
            try {
                JSONObject syllabusJSON = new JSONObject(jsonString);
                JSONArray items = syllabusJSON.getJSONArray("items");
                JSONObject currentObject;
                TrainingItem item;

                mTrainingItems = new ArrayList<>();

                for (int index = 0; index < items.length(); index++) {
                    try {
                        currentObject = items.getJSONObject(index);

                        item = new TrainingItem(TrainingItem.ITEM_TYPE.LEVEL_1, currentObject.getInt("id"), currentObject.getString("title"));
                        item.setImage(currentObject.getString("image"));
                        item.setDescription(currentObject.getString("description"));

                        // The subitems object and this item's @item_id= entry are required;
                        // getJSONObject throws if either is missing, which drops only this item.
                        JSONObject subitems = syllabusJSON.getJSONObject("subitems");
                        JSONObject levelItem = subitems.getJSONObject("@item_id=" + currentObject.getInt("id"));

                        // With no groups key, or a JSON null there, the top-level item stands in
                        // for its first child. It takes the child's ID, software versions and
                        // language, and keeps hasSubItems false, so a click goes straight to
                        // subcategories.
                        if (levelItem == null || levelItem.length() == 0 || levelItem.isNull("groups")) {
                            JSONArray subitemsLevel = levelItem.getJSONArray("items");
                            JSONObject subitem = subitemsLevel.getJSONObject(0);
                            item.changeID(subitem.getInt("id"));

                            if (!subitem.isNull("software")) {
                                JSONArray softwareVersions = subitem.getJSONArray("software");

                                for (int i = 0; i < softwareVersions.length(); i++) {
                                    item.addSoftwareVersion(softwareVersions.getInt(i));
                                }
                            }

                            if (!subitem.isNull("lang")) {
                                item.setLanguage(subitem.getString("lang"));
                            }
                        } else {
                            item.setHasSubitems(true);
                        }

                        mTrainingItems.add(item);
                    } catch (Exception e) {
                    }
                }

                // The list is handed over only after the loop, so a document-level failure leaves
                // the previous list in place.
                mRecyclerListAdapter.setItems(mTrainingItems);
                mRecyclerListAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                SharedPreferences.Editor preferencesEditor = mPreferences.edit();

                preferencesEditor.remove("Syllabus.JSON");
                preferencesEditor.remove("Syllabus.JSON.Time");
                preferencesEditor.apply();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onTaskCompleted(String result) {
        if (result != null) {
            long epoch = System.currentTimeMillis() / 1000;

            SharedPreferences.Editor spEditor = mPreferences.edit();
            spEditor.putString("Syllabus.JSON", result);
            // The expiry is now plus 600 seconds, the ten-minute window that LoadData compares
            // against.
            spEditor.putLong("Syllabus.JSON.Time", epoch + (10 * 60));
            spEditor.apply();

            // Shown after it is stored, so a result that does not parse is cleared from the cache again.
            ShowData(result);

            mSyllabusJSON = result;
        }
    }

    @Override
    public void onRecyclerItemClick(View v, TrainingItem trainingItem) {
        NavController controller;
        Bundle args = new Bundle();

        args.putString("Syllabus.JSON", mSyllabusJSON);
        args.putInt("ID", trainingItem.getID());
        args.putString("SoftwareVersions", TextUtils.join(",", trainingItem.getSoftwareVersions()));

        if (trainingItem.hasSubItems()) {
            controller = Navigation.findNavController(v);
            controller.navigate(R.id.nav_details_level2, args);
        } else {
            // LanguageOverride is added only for the subcategory screen; it is the child's lang
            // value, or empty when the child had none.
            args.putString("LanguageOverride", trainingItem.getLanguage());

            controller = Navigation.findNavController(v);
            controller.navigate(R.id.nav_subcategories, args);
        }
    }
}
