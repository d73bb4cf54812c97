/*
 * Shows the third level of the syllabus: the items inside one second-level group. It finds them by
 * walking the syllabus JSON from the top-level ID to the group ID given in the fragment arguments.
 * onCreate takes the host activity as the toolbar callback. onCreateView uses that callback,
 * parses the JSON and hands the resulting list to the adapter. A row click passes the item's ID,
 * software versions and ignored subcategories on, either to this same destination again or to the
 * subcategory screen.
 */
package eu.brivivan.howto_tutorial_videos.ui;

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

import eu.brivivan.howto_tutorial_videos.Adapters.RecyclerLevel2DetailsAdapter;
import eu.brivivan.howto_tutorial_videos.Interfaces.OnRecyclerItemClick;
import eu.brivivan.howto_tutorial_videos.Interfaces.ToolbarInterface;
import eu.brivivan.howto_tutorial_videos.Models.TrainingItem;
import eu.brivivan.howto_tutorial_videos.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailsLevel3Fragment extends Fragment implements
        OnRecyclerItemClick {
    private ToolbarInterface toolbarCallback;
    private String mSyllabus;
    private int mItemIDLevel_1 = 0, mItemIDLevel_2 = 0;

    private List<TrainingItem> mTrainingItems;
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        toolbarCallback.HideSearchButton();

        View root = inflater.inflate(R.layout.fragment_details_level3, container, false);

        Bundle args = getArguments();

        mSyllabus = args.getString("Syllabus.JSON");
        if (args.containsKey("ItemIDLevel_1")) {
            mItemIDLevel_1 = args.getInt("ItemIDLevel_1");
        }
        // Here the ID argument is the second-level group's ID, set by the click handler of the
        // screen before.
        mItemIDLevel_2 = args.getInt("ID");

        RecyclerView recyclerView;
        RecyclerLevel2DetailsAdapter mRecyclerDetailsAdapter;
        RecyclerView.LayoutManager mLayoutManager;

        recyclerView = root.findViewById(R.id.recycler_details_level3);
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        mRecyclerDetailsAdapter = new RecyclerLevel2DetailsAdapter(mTrainingItems, getActivity(), this);
        recyclerView.setAdapter(mRecyclerDetailsAdapter);

        // Any JSON failure is swallowed and setItems is skipped, so the screen shows whatever list
        // the adapter was created with.
        try {
            JSONObject syllabusJSON = new JSONObject(mSyllabus);

            JSONObject subitems = syllabusJSON.getJSONObject("subitems");
            JSONArray itemGroups = subitems.getJSONObject("@item_id=" + mItemIDLevel_1).getJSONArray("groups"); // Level 2 Items
            JSONObject currentObject;
            TrainingItem item;

            mTrainingItems = new ArrayList<>();

            for (int index = 0; index < itemGroups.length(); index++) {
                currentObject = itemGroups.getJSONObject(index);

                // The title is set for every group visited up to the break, so it ends as the
                // matching group's title, or as the last group's title if none matches.
                toolbarCallback.ModifyToolbar(currentObject.getString("title"));

                // Groups with a different ID are skipped; a matching group must have an items
                // array, since getJSONArray throws when it is missing.
                if (currentObject.getInt("id") != mItemIDLevel_2) {
                    continue;
                }

                JSONArray items = currentObject.getJSONArray("items");

                for (int i = 0; i < items.length(); i++) {
                    currentObject = items.getJSONObject(i);
                    // Each child becomes a LEVEL_3 item; its optional fields use the same isNull
                    // checks, where a missing key counts as null.
                    item = new TrainingItem(TrainingItem.ITEM_TYPE.LEVEL_3, currentObject.getInt("id"), currentObject.getString("title"));

                    if (!currentObject.isNull("software")) {
                        JSONArray softwareVersions = currentObject.getJSONArray("software");

                        for (int j = 0; j < softwareVersions.length(); j++) {
                            item.addSoftwareVersion(softwareVersions.getInt(j));
                        }
                    }

                    if (!currentObject.isNull("ignore")) {
                        JSONArray ignoredSubcategories = currentObject.getJSONArray("ignore");

                        if (ignoredSubcategories != null) {
                            for(int j = 0; j < ignoredSubcategories.length(); j++) {
                                item.addSubcategoryToIgnored(ignoredSubcategories.getInt(j));
                            }
                        }
                    }

                    if (!currentObject.isNull("lang")) {
                        item.setLanguage(currentObject.getString("lang"));
                    }

                    if (!currentObject.isNull("subtitle")) {
                        item.setDescription(currentObject.getString("subtitle"));
                    }

                    mTrainingItems.add(item);
                }

                // Stops after the first matching group, so any later group with the same ID is
                // ignored.
                break;
            }

            mRecyclerDetailsAdapter.setItems(mTrainingItems);
            mRecyclerDetailsAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbarCallback = (ToolbarInterface) getActivity();
    }

    /**
     * Here the ignored subcategories go to both targets; the second-level screen sends them only
     * to the subcategory screen.
     */
    @Override
    public void onRecyclerItemClick(View v, TrainingItem trainingItem) {
        NavController controller;
        Bundle args = new Bundle();

        args.putInt("ID", trainingItem.getID());
        args.putString("SoftwareVersions", TextUtils.join(",", trainingItem.getSoftwareVersions()));
        args.putIntegerArrayList("IgnoredSubcategories", (ArrayList<Integer>) trainingItem.getIgnoredSubcategories());

        // Re-entering this destination passes the syllabus and the top-level ID, and the new
        // screen treats the clicked item's ID as the group to look up under it.
        if (trainingItem.hasSubItems()) {
            args.putInt("ItemIDLevel_1", mItemIDLevel_1);
            args.putInt("ItemIDLevel_2", mItemIDLevel_2);
            args.putString("Syllabus.JSON", mSyllabus);

            controller = Navigation.findNavController(v);
            controller.navigate(R.id.nav_details_level3, args);
        } else {
            // LanguageOverride is the item's lang value, or an empty string when the JSON had
            // none.
            args.putString("LanguageOverride", trainingItem.getLanguage());
            controller = Navigation.findNavController(v);
            controller.navigate(R.id.nav_subcategories, args);
        }
    }
}
