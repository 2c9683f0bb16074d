/*
 * Feeds a grid of video thumbnails to a RecyclerView and tracks which positions the user has
 * selected. A shared preference picks a two- or three-column cell layout. Binding makes each
 * thumbnail from one frame of the video file, then shows a status badge and a selection overlay
 * taken from the item and the selection map. The view holder passes clicks and long clicks on a
 * cell, with its adapter position, to the listener given at construction. Each selection method
 * notifies the adapter so the overlays are redrawn.
 */
package saver.status.saver.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import saver.status.saver.R;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
    /**
     * The caller's list is kept as given, not copied, so changes made to it show here once the
     * adapter is notified.
     */
    private final ArrayList<MediaItem> items;
    private final Activity activity;
    boolean threeColumn;
    /**
     * Holds only selected positions, mapped to true; toggleSelection deletes an entry rather than
     * storing false, so size() is the selected count.
     */
    private SparseBooleanArray selectedItems=new SparseBooleanArray();
    private VideoViewHolder.VideoItemListener listener;

    public VideoAdapter(ArrayList<MediaItem> list, Activity activity, VideoViewHolder.VideoItemListener listener) {
        this.listener=listener;
        items = list;
        this.activity=activity;
        SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(activity);
        // Falls back to two columns when the preference was never set.
        threeColumn=preferences.getBoolean(activity.getString(R.string.pref_three_column),false);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, final int position) {
        // Glide's frame option takes a time in microseconds and decodes the video frame at that
        // offset as the thumbnail.
        com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions().frame(6000L);
        RequestBuilder<Bitmap> bitmapRequestBuilder = com.bumptech.glide.Glide.with(activity).asBitmap();
        bitmapRequestBuilder.load(Uri.fromFile(new File(items.get(position).path)));
        bitmapRequestBuilder.apply(requestOptions);
        bitmapRequestBuilder.into(holder.image);

        if(items.get(position).isStatus)
            holder.statusIcon.setVisibility(View.VISIBLE);
        else
            holder.statusIcon.setVisibility(View.GONE);

        // Cells are recycled, so the badge and the overlay are set both ways on every bind;
        // otherwise a reused cell would keep the state of an earlier item.
        if(isSelected(position))
            holder.selectedLayout.setVisibility(View.VISIBLE);
        else
            holder.selectedLayout.setVisibility(View.GONE);
    }


    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view;
        // True inflates the three-column layout; false inflates the two-column one.
        if(threeColumn)
            view= LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.video_adapter_three_row,viewGroup,false);
        else
            view= LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.video_adapter,viewGroup,false);

        return new VideoViewHolder(view, listener, activity);
    }

    public boolean isSelected(int pos) {
        // Builds the whole position list and searches it, so each call takes time linear in the
        // number of selected items.
        return getSelectedItems().contains(pos);
    }

    public void clearSelection() {
        // The selection is emptied before it is read, so only the full refresh below updates the items
        selectedItems.clear();
        List<Integer> selection = getSelectedItems();
        selectedItems.clear();
        for (Integer i : selection) {
            notifyItemChanged(i);
        }
        notifyDataSetChanged();

    }

    public void toggleSelection(int pos) {
        // A second toggle on the same position removes it again, and only that one cell is
        // redrawn.
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        }
        else {
            selectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public List<Integer> getSelectedItems() {
        // Keys come back in ascending order, so the positions are sorted; selecting 7 and then 2
        // gives [2, 7].
        List<Integer> items = new ArrayList<Integer>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    public void selectAll() {
        // Positions that are already selected are overwritten, not duplicated, so afterwards the
        // count equals getItemCount.
        for (int i = 0; i < getItemCount(); i++) {
            selectedItems.put(i, true);
        }
        notifyDataSetChanged();
    }

    /**
     * Finds the cell's views by id once and forwards clicks on the whole cell to the listener.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{

        ImageView statusIcon, image;
        Context context;
        RelativeLayout selectedLayout;

        private VideoItemListener listener;

        VideoViewHolder(@NonNull View itemView, VideoItemListener listener, Context context) {
            super(itemView);
            this.context=context;
            statusIcon=itemView.findViewById(R.id.its_status);
            image=itemView.findViewById(R.id.image);
            selectedLayout=itemView.findViewById(R.id.selected_layout);

            this.listener = listener;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }


        @Override
        public void onClick(View v){
            if(listener!=null){
                // getAdapterPosition can be NO_POSITION (-1) if the item was removed before layout
                // ran; the listener gets that value unchanged.
                listener.onItemClick(getAdapterPosition());
            }
        }


        @Override
        public boolean onLongClick(View v){
            // Without a listener this returns false, so the long click is not consumed.
            return listener!=null && listener.onItemLongClick(getAdapterPosition());
        }

        public interface VideoItemListener{
            void onItemClick(int position);
            boolean onItemLongClick(int position);
        }
    }
}
