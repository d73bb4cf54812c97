/*
 * Shows search results as rows, each with a checkbox and text, using the same row layout as the
 * list adapter with checkboxes. The adapter holds a list of SearchItemDTO that setData can
 * replace, and a null list counts as empty. getView reuses a recycled row's holder from its tag,
 * or inflates the row and stores a new holder in the tag. It then binds the checkbox state, text
 * and ID for the position. Row IDs are positions.
 */
package eu.brivivan.howto_tutorial_videos.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import eu.brivivan.howto_tutorial_videos.R;
import eu.brivivan.howto_tutorial_videos.SearchItemDTO;

import java.util.List;

public class SearchResultsBaseAdapter extends BaseAdapter {

    private Context ctx;
    /**
     * May be null: getCount then reports 0 rows and getItem returns null.
     */
    private List<SearchItemDTO> listViewItemDtoList;

    public SearchResultsBaseAdapter(Context ctx, List<SearchItemDTO> listViewItemDtoList) {
        this.ctx = ctx;
        this.listViewItemDtoList = listViewItemDtoList;
    }

    @Override
    public int getCount() {
        if (listViewItemDtoList != null) {
            return listViewItemDtoList.size();
        } else {
            return 0;
        }
    }

    /**
     * Only swaps the list reference; nothing here redraws the rows already on screen.
     */
    public void setData(List<SearchItemDTO> listViewItemDtoList) {
        this.listViewItemDtoList = listViewItemDtoList;
    }

    @Override
    public Object getItem(int position) {
        if (listViewItemDtoList != null) {
            return listViewItemDtoList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The ID is the position, so a result's ID shifts when results before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ItemViewHolder viewHolder = null;
        // A recycled row already carries the holder set at inflation, so the view lookups happen
        // once per row view.
        if (view != null) {
            viewHolder = (ItemViewHolder) view.getTag();
        } else {
            // Inflated with no parent from list_checkbox_item; the cast below needs the checkbox's
            // direct parent in that layout to be a RelativeLayout.
            view = View.inflate(ctx, R.layout.list_checkbox_item, null);

            CheckBox itemCheckBox = view.findViewById(R.id.list_item_checkbox);

            TextView itemTextView = view.findViewById(R.id.checkbox_item_text);

            viewHolder = new ItemViewHolder(view);
            viewHolder.setItemCheckbox(itemCheckBox);
            viewHolder.setItemTextView(itemTextView);

            view.setTag(viewHolder);
        }
        // State, text and ID are rebound on every call so a reused row does not show values from
        // its previous result.
        SearchItemDTO listViewItemDto = listViewItemDtoList.get(position);

        viewHolder.getItemCheckbox().setChecked(listViewItemDto.isChecked());

        viewHolder.getItemTextView().setText(listViewItemDto.getItemText());
        viewHolder.ID = listViewItemDto.getItemID();

        // The checkbox's existing params are set back unchanged; no margin is applied here, so
        // results are not indented.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.getItemCheckbox().getLayoutParams();
        viewHolder.getItemCheckbox().setLayoutParams(params);

        return view;
    }

    /**
     * Used only as a holder stored in the row's tag, keeping the two looked-up views and the ID
     * last bound.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public int ID;
        private CheckBox itemCheckbox;
        private TextView itemTextView;

        ItemViewHolder(View itemView) {
            super(itemView);
        }

        CheckBox getItemCheckbox() {
            return itemCheckbox;
        }

        void setItemCheckbox(CheckBox itemCheckbox) {
            this.itemCheckbox = itemCheckbox;
        }

        TextView getItemTextView() {
            return itemTextView;
        }

        void setItemTextView(TextView itemTextView) {
            this.itemTextView = itemTextView;
        }
    }
}
