/*
 * Feeds a grid of image thumbnails to a RecyclerView and tracks which positions the user has
 * selected. A shared preference sets the column count, which picks both the cell width and the
 * layout inflated for each cell. Binding loads each file with Glide and shows a status badge and a
 * selection overlay, taken from the item and the selection map. The view holder passes clicks and
 * long clicks on a cell, with its adapter position, to the listener given at construction. Each
 * selection method notifies the adapter so the overlays are redrawn.
 */
package saver.status.saver.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.RequestBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import saver.status.saver.R;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
    /**
     * The caller's list is kept as given, not copied, so changes made to it show here once the
     * adapter is notified.
     */
    private final ArrayList<ImageItem> items;
    private final Activity activity;
    int columnCount=2;
    int itemWidth=0;
    /**
     * Holds only selected positions, mapped to true; toggleSelection deletes an entry rather than
     * storing false, so size() is the selected count.
     */
    private SparseBooleanArray selectedItems=new SparseBooleanArray();
    private ImageViewHolder.ImageItemListener listener;

    public ImageAdapter(ArrayList<ImageItem> list, Activity activity, ImageViewHolder.ImageItemListener listener) {
        this.listener=listener;
        items = list;
        this.activity=activity;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(activity);
        if(preferences.getBoolean(activity.getString(R.string.pref_three_column),false))
            columnCount=3;
        // The screen width is split evenly between the columns; for example 1080 pixels over three
        // columns gives 360 pixels per cell.
        itemWidth=(displaymetrics.widthPixels) / columnCount;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        RequestBuilder<Bitmap> bitmapRequestBuilder = com.bumptech.glide.Glide.with(activity).asBitmap();
        // ALL keeps both the original data and the decoded result in Glide's disk cache.
        bitmapRequestBuilder.apply(new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL));
        bitmapRequestBuilder.load(Uri.fromFile(new File(items.get(position).path)));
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
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view;

        // Any count other than 2 uses the three-column layout.
        if(columnCount==2)
            view= LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.image_adapter,viewGroup,false);
        else
            view= LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.image_adapter_3,viewGroup,false);

        return new ImageViewHolder(view, listener, activity);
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
        // SparseBooleanArray keeps its keys in ascending order, so the positions come back sorted;
        // selecting 4 and then 1 gives [1, 4].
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
    public static class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ImageView image, statusIcon;
        RelativeLayout selectedLayout;
        Context context;
        private ImageItemListener listener;

        ImageViewHolder(@NonNull View itemView, ImageItemListener listener, Context context) {
            super(itemView);
            this.context=context;
            image=itemView.findViewById(R.id.image);
            statusIcon=itemView.findViewById(R.id.its_status);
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

        public interface ImageItemListener{
            void onItemClick(int position);
            boolean onItemLongClick(int position);
        }
    }
}
