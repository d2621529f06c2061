/*
 * RecyclerView adapter that lists answer photos as thumbnails, each with a page label under it.
 * Every bind passes the adapter-wide state, the listener and the item's position into an
 * AnswerPhotoView. While state is 2, rows before limitIndex are switched to state 3 instead.
 * Changes made through the add, clear and remove methods post the matching notify calls, so the
 * RecyclerView stays in step with the list.
 */
package com.obbelix.bangbang.holiday.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.holiday.listener.OnPhotoActionListener;
import com.obbelix.bangbang.holiday.model.AnswerPhotoBean;
import com.obbelix.bangbang.holiday.views.AnswerPhotoView;

import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<AnswerPhotoBean> photos;

    private OnPhotoActionListener listener;
    /**
     * Adapter-wide state given to every row. setState does not notify, so a row picks up a new
     * value only at its next bind.
     */
    private int state = 2;
    /**
     * Number of leading rows switched to state 3 while state is 2. Starts at 2 and is lowered by
     * updateLimit for short lists.
     */
    private int limitIndex = 2;

    public PhotoAdapter(Context context, List<AnswerPhotoBean> photos) {
        this.context = context;
        this.photos = photos;

        updateLimit();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPhotoViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        int size = 0;
        if (photos != null && photos.size() > 0) {
            size = photos.size();
        }
        return size;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((PhotoViewHolder) holder, position);
    }

    public PhotoViewHolder createPhotoViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.holiday_answer_photo_item, parent, false);
        return new PhotoViewHolder(view);
    }

    public void bindViewHolder(PhotoViewHolder holder, final int position) {
        final AnswerPhotoBean bean = photos.get(position);
        holder.photoView.setPosition(position);
        holder.photoView.setState(state);
        // the first pages are marked while the default state is active
        if (state == 2 && position < limitIndex) {
            holder.photoView.setState(3);
        }
        holder.photoView.setPhotoPath(bean);
        holder.photoView.setListener(listener);

        // Shows the 1-based page number, so position 0 reads as page 1.
        holder.pageLabel.setText("第" + (position + 1) + "页");
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        AnswerPhotoView photoView;
        TextView pageLabel;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = (AnswerPhotoView) itemView.findViewById(R.id.answer_photo_thumbnail);
            pageLabel = (TextView) itemView.findViewById(R.id.answer_page_tv);
        }
    }

    /**
     * Only list sizes 1 and 2 change limitIndex, to 0 and 1; any other size, including 0, keeps
     * the current value. Example: with 2 photos limitIndex becomes 1, so in state 2 only row 0 is
     * switched to state 3.
     */
    public void updateLimit() {
        if (photos != null) {
            int size = photos.size();
            if (size == 1) {
                limitIndex = 0;
            } else if (size == 2) {
                limitIndex = 1;
            }
        }
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setListener(OnPhotoActionListener listener) {
        this.listener = listener;
    }

    /**
     * Notifies the new last position but does not recompute limitIndex; only the constructor and
     * addPhotos do that.
     */
    public void addPhoto(AnswerPhotoBean photo) {
        photos.add(photo);

        notifyItemInserted(getItemCount() - 1);
    }

    public void addPhotos(List<AnswerPhotoBean> photos) {
        // Read before adding so the insert range starts at the first new item. Example: 3 existing
        // plus 2 new notifies positions 3 and 4.
        int start = getItemCount();
        this.photos.addAll(photos);

        notifyItemRangeInserted(start, photos.size());

        updateLimit();
    }

    public void clearPhotos() {
        photos.clear();

        notifyDataSetChanged();
    }

    public void removePhoto(int index) {
        int itemCount = getItemCount();
        photos.remove(index);

        notifyItemRemoved(index);
        // itemCount was read before the removal. The range change makes the rows after index
        // rebind, so their page labels and positions shift down by one. Example: removing index 1
        // of 4 makes the old third row show page 2.
        notifyItemRangeChanged(index, itemCount);
    }
}
