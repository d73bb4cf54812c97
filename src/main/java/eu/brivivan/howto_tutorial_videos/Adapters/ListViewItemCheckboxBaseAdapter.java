/*
 * Shows a list of rows, each with a checkbox and text, where the checkbox is indented by the
 * item's level. The adapter holds a list reference that setData can replace. getView either reuses
 * a recycled row, reading its holder from the view tag, or inflates a new row and stores a new
 * holder in the tag. It then fills the checkbox state, text, ID and level from the DTO at that
 * position. Row IDs are just positions.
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

import eu.brivivan.howto_tutorial_videos.ListViewItemDTO;
import eu.brivivan.howto_tutorial_videos.R;

import java.util.List;

public class ListViewItemCheckboxBaseAdapter extends BaseAdapter {

    private Context ctx;
    /**
     * May be null: getCount then reports 0 rows and getItem returns null.
     */
    private List<ListViewItemDTO> listViewItemDtoList;

    public ListViewItemCheckboxBaseAdapter(Context ctx, List<ListViewItemDTO> listViewItemDtoList) {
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
    public void setData(List<ListViewItemDTO> listViewItemDtoList) {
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
        // The ID is the position, so an item's ID shifts when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ListViewItemViewHolder viewHolder = null;
        // A recycled row already carries the holder set at inflation, so the findViewById lookups
        // run once per row view, not once per bind.
        if (view != null) {
            viewHolder = (ListViewItemViewHolder) view.getTag();
        } else {
            // Inflated with no parent; the checkbox's layout params are cast to
            // RelativeLayout.LayoutParams below, so the checkbox must sit directly in a
            // RelativeLayout in this layout.
            view = View.inflate(ctx, R.layout.list_checkbox_item, null);

            CheckBox itemCheckBox = view.findViewById(R.id.list_item_checkbox);

            TextView itemTextView = view.findViewById(R.id.checkbox_item_text);

            viewHolder = new ListViewItemViewHolder(view);
            viewHolder.setItemCheckbox(itemCheckBox);
            viewHolder.setItemTextView(itemTextView);

            view.setTag(viewHolder);
        }
        // Every field is rebound on each call, new or recycled, so a reused row shows none of its
        // previous item's values.
        ListViewItemDTO listViewItemDto = listViewItemDtoList.get(position);

        viewHolder.getItemCheckbox().setChecked(listViewItemDto.isChecked());

        viewHolder.getItemTextView().setText(listViewItemDto.getItemText());
        viewHolder.ID = listViewItemDto.getItemID();
        viewHolder.Level = listViewItemDto.getItemLevel();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.getItemCheckbox().getLayoutParams();
        // Left margin is Level * 20 pixels (level 0 gives no indent, level 2 gives 40 px); it is
        // set on every bind so a recycled row drops its old indent.
        params.setMargins(viewHolder.Level * 20, 0, 0, 0); //substitute parameters for left, top, right, bottom
        viewHolder.getItemCheckbox().setLayoutParams(params);

        return view;
    }

    /**
     * Used only as a holder stored in the row's tag; it keeps the looked-up views plus the ID and
     * level last bound.
     */
    public class ListViewItemViewHolder extends RecyclerView.ViewHolder {
        int Level;
        public int ID;
        private CheckBox itemCheckbox;
        private TextView itemTextView;

        ListViewItemViewHolder(View itemView) {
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
