/*
 * Shows the second level of the syllabus: the groups under one top-level item. It reads the
 * syllabus JSON string and the top-level ID from the fragment arguments. onCreate takes the host
 * activity as the toolbar callback. onCreateView sets the title from the matching top-level entry
 * and fills the adapter. A row click forwards the IDs, and for groups with children the syllabus
 * too, to either the third-level screen or the subcategory screen.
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

public class DetailsLevel2Fragment extends Fragment implements
        OnRecyclerItemClick {
    /**
     * Set in onCreate, which the fragment lifecycle runs before onCreateView, the first place it
     * is used.
     */
    private ToolbarInterface toolbarCallback;
    private String mSyllabus;
    private int mParentItemID;

    private List<TrainingItem> mTrainingItems;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        toolbarCallback.HideSearchButton();

        View root = inflater.inflate(R.layout.fragment_details_level2, container, false);
        Bundle args = getArguments();
        // Both values come from the Bundle built by the previous screen's click handler and are
        // kept for onRecyclerItemClick.
        mSyllabus = args.getString("Syllabus.JSON");
        mParentItemID = args.getInt("ID");
        RecyclerView recyclerView;
        RecyclerLevel2DetailsAdapter mRecyclerDetailsAdapter;
        RecyclerView.LayoutManager mLayoutManager;

        recyclerView = root.findViewById(R.id.recycler_details_level2);
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        mRecyclerDetailsAdapter = new RecyclerLevel2DetailsAdapter(mTrainingItems, getActivity(), this);
        recyclerView.setAdapter(mRecyclerDetailsAdapter);

        // Any JSON error, such as a missing key, lands in the empty catch; setItems is then
        // skipped and the adapter keeps the list it was built with.
        try {
            JSONObject syllabusJSON = new JSONObject(mSyllabus);

            JSONArray items = syllabusJSON.getJSONArray("items"); // Level 1 Items
            JSONObject currentObject;

            // Scans the top-level items for the parent ID to use its title; with no match, the
            // toolbar title stays unchanged.
            for (int index = 0; index < items.length(); index++) {
                currentObject = items.getJSONObject(index);

                if (currentObject.getInt("id") == mParentItemID) {
                    toolbarCallback.ModifyToolbar(currentObject.getString("title"));
                    break;
                }
            }

            JSONObject subitems = syllabusJSON.getJSONObject("subitems");
            // Groups are keyed by the parent ID, so for ID 7 the lookup is
            // subitems["@item_id=7"].groups.
            JSONArray itemGroups = subitems.getJSONObject("@item_id=" + mParentItemID).getJSONArray("groups"); // Level 2 Items
            TrainingItem item;

            mTrainingItems = new ArrayList<>();

            for (int index = 0; index < itemGroups.length(); index++) {
                currentObject = itemGroups.getJSONObject(index);

                item = new TrainingItem(TrainingItem.ITEM_TYPE.LEVEL_2, currentObject.getInt("id"), currentObject.getString("title"));

                // A group counts as having children only if its items array is present, not JSON
                // null and non-empty; an empty array sends the click to subcategories.
                if ((!currentObject.isNull("items")) && currentObject.getJSONArray("items").length() > 0) {
                    item.setHasSubitems(true);
                }

                // org.json isNull is true for a missing key as well as for a JSON null, so each
                // optional field keeps its default when absent.
                if (!currentObject.isNull("software")) {
                    JSONArray softwareVersions = currentObject.getJSONArray("software");

                    for (int i = 0; i < softwareVersions.length(); i++) {
                        item.addSoftwareVersion(softwareVersions.getInt(i));
                    }
                }

                if (!currentObject.isNull("ignore")) {
                    JSONArray ignoredSubcategories = currentObject.getJSONArray("ignore");

                    for(int i = 0; i < ignoredSubcategories.length(); i++) {
                        item.addSubcategoryToIgnored(ignoredSubcategories.getInt(i));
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

            mRecyclerDetailsAdapter.setItems(mTrainingItems);
            mRecyclerDetailsAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }

        return root;
    }

    /**
     * Both targets get the clicked ID and the software versions joined by commas: [3, 5] becomes
     * "3,5" and an empty list becomes an empty string.
     */
    @Override
    public void onRecyclerItemClick(View v, TrainingItem trainingItem) {
        NavController controller;
        Bundle args = new Bundle();

        args.putInt("ID", trainingItem.getID());
        args.putString("SoftwareVersions", TextUtils.join(",", trainingItem.getSoftwareVersions()));

        // Only the third-level path needs the syllabus and the top-level ID, because that screen
        // re-reads the JSON to find this group's items.
        if (trainingItem.hasSubItems()) {
            args.putInt("ItemIDLevel_1", mParentItemID);
            args.putString("Syllabus.JSON", mSyllabus);

            controller = Navigation.findNavController(v);
            controller.navigate(R.id.nav_details_level3, args);
        } else {
            // The cast holds because TrainingItem creates its lists as ArrayList in its only
            // constructor.
            args.putIntegerArrayList("IgnoredSubcategories", (ArrayList<Integer>) trainingItem.getIgnoredSubcategories());
            args.putString("LanguageOverride", trainingItem.getLanguage());
            controller = Navigation.findNavController(v);
            controller.navigate(R.id.nav_subcategories, args);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbarCallback = (ToolbarInterface) getActivity();
    }
}
