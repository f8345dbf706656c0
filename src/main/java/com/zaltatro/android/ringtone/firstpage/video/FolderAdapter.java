/*
 * Binds a list of video folders to rows in a RecyclerView. Each row shows the folder's name and
 * item count, and reflects the folder's selected flag. onCreateViewHolder inflates a row through
 * createFolderHolder, and onBindViewHolder fills it through bindFolder. Tapping a row looks up the
 * folder at the holder's current adapter position and passes it to the listener set through
 * setOnFolderClickListener, so that listener must be set before any row is tapped. updateFolders
 * swaps the backing list and redraws every row.
 */
package com.zaltatro.android.ringtone.firstpage.video;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter<T> extends RecyclerView.Adapter {
    private List<VideoFolder<T>> folders;
    private OnFolderClickListener listener;

    public FolderAdapter(List<VideoFolder<T>> folders) {
        this.folders = folders;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFolderHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFolder((FolderViewHolder) holder, position);
    }

    public FolderViewHolder createFolderHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_photo_item, parent, false);
        return new FolderViewHolder(view);
    }

    public void bindFolder(FolderViewHolder viewHolder, int position) {
        VideoFolder<T> folder = folders.get(position);
        // The name is shown without a leading slash, so a displayName of "/Camera" appears as
        // "Camera".
        String showName = folder.displayName.startsWith("/") ? folder.displayName.substring(1) : folder.displayName;

        // the first item of each folder is the header placeholder
        int count = folder.items.size() - 1;
        // Clamps the count to zero so a folder with no items, not even the header, reads 0 rather
        // than -1. A folder holding the header plus 2 videos reads 2.
        if (count < 0) {
            count = 0;
        }
        viewHolder.dirNameView.setText(showName + " (" + count + "个) ");
        viewHolder.itemView.setSelected(folder.selected);
    }


    @Override
    public int getItemCount() {
        return folders.size();
    }

    public void setOnFolderClickListener(OnFolderClickListener listener) {
        this.listener = listener;
    }

    public void updateFolders(ArrayList<VideoFolder<T>> folders) {
        this.folders = folders;
        notifyDataSetChanged();
    }

    class FolderViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView dirNameView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.ll_root);
            dirNameView = ((TextView) itemView.findViewById(R.id.tv_dirname));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = FolderViewHolder.this.getAdapterPosition();
                    // A row whose adapter position is not known, for example while the data set is
                    // being rebuilt, is ignored instead of indexing the list with -1.
                    if (index == RecyclerView.NO_POSITION) {
                        return;
                    }
                    listener.onFolderClick(folders.get(index));
                }
            });
        }
    }


    interface OnFolderClickListener {
        void onFolderClick(VideoFolder folder);
    }
}
