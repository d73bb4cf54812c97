/*
 * Binds a list of TrainingItem objects to card rows in a RecyclerView, each card showing a title
 * and an optional subtitle. onCreateViewHolder inflates a card, and ListViewHolder looks up its
 * views once. onBindViewHolder fills those views for a position. A tap on a card passes the view
 * and its item to the OnRecyclerItemClick callback given to the constructor.
 */
package eu.brivivan.howto_tutorial_videos.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import eu.brivivan.howto_tutorial_videos.Interfaces.OnRecyclerItemClick;
import eu.brivivan.howto_tutorial_videos.Models.TrainingItem;
import eu.brivivan.howto_tutorial_videos.R;

import java.util.ArrayList;
import java.util.List;

public class RecyclerLevel2DetailsAdapter extends RecyclerView.Adapter<RecyclerLevel2DetailsAdapter.ListViewHolder>
{
    /**
     * The empty list is replaced in the constructor by the argument, which may be null;
     * getItemCount then reports 0.
     */
    private List<TrainingItem> mTrainingItems = new ArrayList<>();
    private Context mContext;
    private OnRecyclerItemClick mOnRecyclerItemClick;

    public RecyclerLevel2DetailsAdapter(List<TrainingItem> objects, Context context, OnRecyclerItemClick OnRecyclerItemClick) {
        this.mTrainingItems = objects;
        this.mContext = context;
        this.mOnRecyclerItemClick = OnRecyclerItemClick;
    }

    /**
     * Only swaps the list reference; nothing here tells the RecyclerView to rebind.
     */
    public void setItems(List<TrainingItem> items){
        mTrainingItems = items;
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with false gives the card the parent's layout params while leaving the
        // attaching to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_details_item, parent, false);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {

        final TrainingItem item = mTrainingItems.get(position);

        holder.Title.setText(item.getTitle());

        String subTitle = item.getDescription();

        // Both branches set visibility because holders are reused: a row hidden for an item with
        // no description must be made visible again for the next one.
        if (subTitle != null && !subTitle.equals("")) {
            holder.SubTitle.setText(item.getDescription());
            holder.SubTitle.setVisibility(View.VISIBLE);
        } else {
            holder.SubTitle.setVisibility(View.GONE);
        }

        holder.ID = item.getID();

        // A new listener is set on each bind and captures the final item, so a tap reports the
        // item bound at that moment, not the first item this holder showed.
        holder.Card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnRecyclerItemClick.onRecyclerItemClick(v, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        if(mTrainingItems == null)
        {
            return 0;
        }
        return mTrainingItems.size();
    }

    /**
     * Static, so holders keep no reference to the adapter; views are found once per inflated card.
     */
    static class ListViewHolder extends RecyclerView.ViewHolder {
        public int ID;
        TextView Title;
        TextView SubTitle;
        CardView Card;

        ListViewHolder(View itemView) {
            super(itemView);
            Title = itemView.findViewById(R.id.title_details_level2);
            SubTitle = itemView.findViewById(R.id.subtitle_details_level2);
            Card = itemView.findViewById(R.id.card_view_details_level2);
        }
    }
}
