/*
 * Binds TrainingItem objects to card rows in a RecyclerView, showing title, description and an
 * image loaded with Glide. onCreateViewHolder inflates a card, and ListViewHolder finds its views
 * once. onBindViewHolder fills them for a position and sets a click listener. The listener hands
 * the tapped view and item to the OnRecyclerItemClick callback passed in at construction. The item
 * list may be replaced through setItems, and a null list counts as empty.
 */
package eu.brivivan.howto_tutorial_videos.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import eu.brivivan.howto_tutorial_videos.Interfaces.OnRecyclerItemClick;
import eu.brivivan.howto_tutorial_videos.Models.TrainingItem;
import eu.brivivan.howto_tutorial_videos.R;

import java.util.List;

public class RecyclerListAdapter extends RecyclerView.Adapter<RecyclerListAdapter.ListViewHolder>
{
    /**
     * May be null: getItemCount then reports 0 rows.
     */
    private List<TrainingItem> mTrainingItems;
    private Context mContext;
    private OnRecyclerItemClick mOnRecyclerItemClick;

    public RecyclerListAdapter(List<TrainingItem> objects, Context context, OnRecyclerItemClick OnRecyclerItemClick) {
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_item, parent, false);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {

        final TrainingItem item = mTrainingItems.get(position);

        holder.Title.setText(item.getTitle());
        holder.Description.setText(item.getDescription());
        holder.ID = item.getID();

        // An image load starts only when the image string is non-empty; Glide.with(mContext) ties
        // the request to that context's lifecycle, and DiskCacheStrategy.ALL caches both the
        // fetched data and the decoded result on disk.
        if(!item.getImage().equals("")){
            Glide.with(mContext)
                    .load(item.getImage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.Image);
        }

        // A new listener is set per bind and captures the final item, so a tap reports the item
        // currently shown in this card.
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
     * Static, so holders keep no reference to the adapter; the four views are looked up once per
     * inflated card.
     */
    static class ListViewHolder extends RecyclerView.ViewHolder {
        public int ID;
        TextView Title;
        TextView Description;
        ImageView Image;
        CardView Card;

        ListViewHolder(View itemView) {
            super(itemView);
            Title = itemView.findViewById(R.id.title);
            Description = itemView.findViewById(R.id.description);
            Image = itemView.findViewById(R.id.item_image);
            Card = itemView.findViewById(R.id.card_view);
        }
    }

}
