/*
 * Shows a horizontal-strip style list of post covers and tracks which single cover the user
 * picked. Covers are built in code as fixed squares, loaded with Glide, and framed by painting the
 * padding area in the accent colour. A tap stores the row's position and redraws every row, so the
 * old frame disappears and the new one appears. The picked post is read back through
 * getSelectedMedia; loading new posts with setData clears the pick.
 */
package com.lanravio.service.main.adapter;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanravio.common.utils.DimensionUtil;
import com.lanravio.service.data.bean.reponse.FeedTask;
import com.tikreports.like.fans.tik.follow.tok.app.R;

import java.util.ArrayList;
import java.util.List;

/** The post picker: the account's posts as covers; a tap selects one. */
public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<FeedTask.Media> data = new ArrayList<>();
    /**
     * NO_POSITION means nothing is picked, and getSelectedMedia then returns null because the
     * index is negative.
     */
    private int selectIndex = RecyclerView.NO_POSITION;

    /** New posts; none is selected. */
    public void setData(List<FeedTask.Media> data) {
        this.data = data == null ? new ArrayList<>() : data;
        selectIndex = RecyclerView.NO_POSITION;
        notifyDataSetChanged();
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    /** The selected post, or null. */
    public FeedTask.Media getSelectedMedia() {
        // The bounds check covers both "nothing picked" and an index past the list, e.g. with 3
        // posts an index of 3 gives null rather than an exception.
        return selectIndex >= 0 && selectIndex < data.size() ? data.get(selectIndex) : null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each cover is a 72dp square with 4dp side margins; the 3dp padding leaves a ring where
        // the background colour set in onBindViewHolder shows as the frame.
        ImageView cover = new ImageView(parent.getContext());
        int size = DimensionUtil.dpToPx(72f);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(DimensionUtil.dpToPx(4f), 0, DimensionUtil.dpToPx(4f), 0);
        cover.setLayoutParams(params);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int border = DimensionUtil.dpToPx(3f);
        cover.setPadding(border, border, border, border);
        return new RecyclerView.ViewHolder(cover) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ImageView cover = (ImageView) holder.itemView;
        // the selected post is framed in the accent colour
        cover.setBackgroundColor(position == selectIndex ? cover.getResources().getColor(R.color.bs) : Color.TRANSPARENT);
        Glide.with(cover).load(data.get(position).getPicture()).placeholder(R.drawable.post_cover).into(cover);
        cover.setOnClickListener(v -> {
            // The holder's current position is read at tap time, not the bound position, since
            // rows can move after binding; the full refresh repaints both the old and the new
            // frame.
            selectIndex = holder.getAdapterPosition();
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
