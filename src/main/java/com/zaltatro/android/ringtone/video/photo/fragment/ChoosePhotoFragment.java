/*
 * Lets the user pick up to 12 device photos from a grid, browsing either all images or one folder
 * at a time. Image paths are read from MediaStore on workerHandler and grouped by parent folder.
 * They are handed back through handler into photoDirs, whose first entry aggregates every photo.
 * The grid shows currentDir's photos, and the slide-in folder list switches currentDir. Each
 * PhotoItem object is shared by the aggregate entry and its folder, so its selection mark shows in
 * both. Pick order is kept in selectedPhotos and reported to a SelectionListener, while a loading
 * view stays up until a thumbnail loads, no image is found or the permission dialog's click
 * listener fires.
 */
package com.zaltatro.android.ringtone.video.photo.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetec.ktv.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalvilia.library.DensityUtil;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.ringcommon.util.permission.RuntimePermissionHelper;
import com.zaltatro.android.ringtone.util.AppUtil;
import com.zaltatro.common.permission.PermissionChecker;
import com.zaltatro.framework.component.base.BaseCommonTitleFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ChoosePhotoFragment extends BaseCommonTitleFragment {


   private RecyclerView photoRecycler;
   private TextView titleView;
   private RecyclerView dirRecycler;
   private View loadingView;

   /**
    * Photos in the order the user picked them; a photo's selectOrder is its index here plus one.
    */
   private LinkedList<PhotoItem> selectedPhotos = new LinkedList<>();

   private PhotoAdapter photoAdapter;
   private DirAdapter dirAdapter;
   private View rootView;
   /**
    * Folder whose photos the grid shows; the grid adapter reads its list directly, so changing it
    * needs notifyDataSetChanged on photoAdapter.
    */
   private PhotoDir currentDir;
   /**
    * Aggregate entry, added as photoDirs' first element, that receives every loaded photo newest
    * first.
    */
   private PhotoDir allPhotosDir;

   private SelectionListener selectionListener;
   private ArrayList<PhotoDir> photoDirs = new ArrayList<>();
   /**
    * Set only when the show or hide animation ends, so a title tap during an animation acts on the
    * old state.
    */
   boolean dirListShown = false;
   /**
    * Set once loadImages has been started, so setUserVisibleHint does not request the permission
    * again.
    */
   boolean permissionGranted;
   boolean viewCreated;// Fragment已创建

   public static ChoosePhotoFragment newInstance() {
      return new ChoosePhotoFragment();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      rootView = inflater.inflate(R.layout.fragment_grid_picture, null);
      viewCreated = true;
      return rootView;
   }

   @Override
   protected void initViews(View father) {
      super.initViews(father);
      bindViews(father);
      // Directories are set up before the recyclers so the adapters created next find currentDir
      // non-null when they bind.
      initDirectories();
      initRecyclers();
   }

   private void bindViews(View father) {
      photoRecycler = (RecyclerView) father.findViewById(R.id.recycler_view);
      titleView = (TextView) father.findViewById(R.id.tv_title);
      dirRecycler = (RecyclerView) father.findViewById(R.id.recycler_dir);

      loadingView = father.findViewById(R.id.loading_layout);
      // The loading view starts visible; endLoading hides it and makes the matching second
      // toggleLoadingAnimation call.
      loadingView.setVisibility(View.VISIBLE);
      toggleLoadingAnimation(rootView);
   }

   private void initDirectories() {

      allPhotosDir = new PhotoDir();
      // The aggregate entry's path holds a single slash, so setPath turns it into its display name
      // just like a real folder.
      allPhotosDir.setPath("/所有图片");
      currentDir = allPhotosDir;
      photoDirs.add(allPhotosDir);
      // Without storage permission nothing loads here; setUserVisibleHint asks for it once the
      // page becomes visible.
      if (PermissionChecker.hasPermissions(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
         loadImages();
         permissionGranted = true;
      }
   }


   private void initRecyclers() {
      GridLayoutManager gridLayoutManager = new GridLayoutManager(KGRingApplication.getMyApplication().getApplication(), 4);
      photoRecycler.setLayoutManager(gridLayoutManager);
      // Four columns with 3dp gaps only between cells, not along the grid's outer edges, since
      // includeEdge is false.
      photoRecycler.addItemDecoration(new GridSpacingDecoration(4, CommonUtils.dpToPxInt(KGRingApplication.getMyApplication().getApplication(), 3.0F), false));
      photoAdapter = new PhotoAdapter();
      // With no item animator, the notifyItemChanged calls made on selection redraw badges without
      // a change animation.
      photoRecycler.setItemAnimator(null);
      photoRecycler.setAdapter(photoAdapter);

      dirRecycler.setLayoutManager(new LinearLayoutManager(KGRingApplication.getMyApplication().getApplication()));
      dirAdapter = new DirAdapter();
      dirRecycler.setAdapter(dirAdapter);

      titleView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            onTitleClicked();
         }
      });

   }

   private void loadImages() {
      // The query runs in a runnable on workerHandler; results are built in local lists and only
      // added to photoDirs and allPhotosDir inside a runnable posted to handler.
      workerHandler.post(new Runnable() {
         @Override
         public void run() {
            try {
               HashMap<String, Integer> dirs = new HashMap<>();
               final ArrayList<PhotoDir> newDirs = new ArrayList<>();
               final ArrayList<PhotoItem> allPhotos = new ArrayList<>();
               String[] projection = {MediaStore.Images.Media.DATA};
               // Newest first; allPhotos and each folder's list keep this order.
               String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
               Cursor cursor = KGRingApplication.getMyApplication().getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "", null, sortOrder);
               if (cursor != null) {
                  if (cursor.moveToFirst()) {
                     do {
                        String path = cursor.getString(0);
                        // A row is kept only when its path is non-null, the file still exists and
                        // AppUtil accepts it as an image.
                        if (path != null && (new File(path)).exists() && AppUtil.isSupportedImage(path)) {
                           // skip nine-patch images
                           if (!path.endsWith(".9.png") && !path.endsWith(".9.jpg") && !path.endsWith(".9.jpeg")) {
                              File fileDir = (new File(path)).getParentFile();
                              if (fileDir != null) {
                                 PhotoDir photoDir;
                                 String dirPath = fileDir.getAbsolutePath();
                                 // The map stores each folder's index in newDirs so the folder
                                 // is found again without a linear search. newDirs is appended
                                 // after the "all photos" entry on the main thread.
                                 if (!dirs.containsKey(dirPath)) {
                                    photoDir = new PhotoDir();
                                    photoDir.setPath(dirPath);
                                    newDirs.add(photoDir);
                                    dirs.put(dirPath, newDirs.size() - 1);
                                 } else {
                                    Integer position = dirs.get(dirPath);
                                    photoDir = newDirs.get(position);
                                 }
                                 // The same PhotoItem goes into the aggregate list and into its
                                 // folder, so selecting it in one view marks it in the other.
                                 PhotoItem photoItem = new PhotoItem(path);
                                 allPhotos.add(photoItem);
                                 photoDir.photos.add(photoItem);
                              }
                           }
                        }
                     }
                     while (cursor.moveToNext());
                  }
                  cursor.close();
                  handler.post(new Runnable() {
                     public void run() {
                        photoDirs.addAll(newDirs);
                        allPhotosDir.photos.addAll(allPhotos);
                        // With no photos no thumbnail load ever reaches onResourceReady, so the
                        // loading view is hidden here instead.
                        if (allPhotosDir.photos.isEmpty()) {
                           endLoading();
                        }
                        if (photoAdapter != null) {
                           photoAdapter.notifyDataSetChanged();
                        }
                        if (ChoosePhotoFragment.this.dirAdapter != null) {
                           dirAdapter.notifyDataSetChanged();
                        }
                     }
                  });
               }
            } catch (Exception e) {
               // A failure in the query or scan is printed and nothing is posted, leaving the
               // shared lists as they were.
               e.printStackTrace();
            }
         }
      });
   }

   /**
    * Returns paths in pick order, skipping any null or empty path.
    */
   public ArrayList<String> getSelectedPaths() {
      ArrayList<String> ret = new ArrayList<>();
      for (int j = 0; j < selectedPhotos.size(); ++j) {
         if (!TextUtils.isEmpty(selectedPhotos.get(j).path)) {
            ret.add(selectedPhotos.get(j).path);
         }
      }

      return ret;
   }

   public void setSelectionListener(SelectionListener listener) {
      selectionListener = listener;
   }

   private void loadImage(ImageView imageView, String path) {
      if (path == null) {
         path = "";
      }
      if (!path.startsWith("http://") && !path.startsWith("https://") && !path.startsWith("file://")) {
         path = "file://" + path;
      }

      Glide.with(activity)
              .load(path)
              .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                       return false;
                    }
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                       // The first thumbnail to finish hides the loading view and later calls find
                       // it already gone; returning false in both callbacks lets Glide go on with
                       // its default handling of the target.
                       endLoading();
                       return false;
                    }
                 })
              .into(imageView);
   }

   class PhotoViewHolder extends RecyclerView.ViewHolder {
      public ImageView image;
      public View clickBg;
      public TextView clickText;

      public PhotoViewHolder(View rootView) {
         super(rootView);
         image = rootView.findViewById(R.id.iv);
         clickBg = rootView.findViewById(R.id.iv_click_bg);
         clickText = rootView.findViewById(R.id.tv_click);
      }
   }

   class PhotoAdapter extends RecyclerView.Adapter {

      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
         bindHolder((PhotoViewHolder) holder, position);
      }

      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
         return createHolder(parent, position);
      }

      public PhotoViewHolder createHolder(ViewGroup parent, int position) {
         View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_image, parent, false);
         return new PhotoViewHolder(view);
      }

      public void bindHolder(PhotoViewHolder holder, int position) {

         // position indexes currentDir's list, matching getItemCount.
         PhotoItem photo = currentDir.photos.get(position);
         loadImage(holder.image, photo.path);
         // A new listener on every bind, tied to the photo this recycled holder now shows.
         PhotoClickListener gridClickListener = new PhotoClickListener(holder.clickText, photo);
         holder.image.setOnClickListener(gridClickListener);
         holder.clickText.setOnClickListener(gridClickListener);
         // Stored so click handling can refresh this cell by its adapter position.
         photo.position = position;
         // Selected cells show their 1-based pick order on the badge plus the highlight
         // background.
         if (photo.selected) {
            holder.clickText.setText(photo.selectOrder + "");
            holder.clickBg.setVisibility(View.VISIBLE);
            holder.clickText.setBackgroundResource(R.drawable.video_icon_select_pre);
         } else {
            holder.clickText.setText("");
            holder.clickBg.setVisibility(View.GONE);
            holder.clickText.setBackgroundResource(R.drawable.video_icon_select);
         }
      }

      @Override
      public int getItemCount() {
         return currentDir.photos.size();
      }
   }

   class PhotoClickListener implements View.OnClickListener {
      TextView label;
      PhotoItem photo;

      public PhotoClickListener(TextView clickText, PhotoItem photo) {
         label = clickText;
         this.photo = photo;
      }

      public void onClick(View view) {
         // At exactly 12 selected only unselecting is allowed; above 12 every click is refused
         // with a toast.
         int selectedCount = selectedPhotos.size();
         if (selectedCount <= 12) {
            if (selectedCount == 12 && !photo.selected) {
               ToastUtil.showToast(KGRingApplication.getMyApplication().getApplication(), "最多选择12张照片哦");
               return;
            }
         } else {
            ToastUtil.showToast(KGRingApplication.getMyApplication().getApplication(), "最多选择12张照片哦");
            return;
         }

         photo.selected = !photo.selected;
         if (photo.selected) {
            selectedPhotos.add(photo);
         } else {
            selectedPhotos.remove(photo);
            // An unselected photo has left selectedPhotos, so its own cell is refreshed here; the
            // loop below only refreshes photos still selected.
            photoAdapter.notifyItemChanged(photo.position);
         }

         // Each selected photo's selectOrder becomes the 1-based index of the entry with the same
         // path. For example, picking A, B and C gives 1, 2 and 3; unselecting A then renumbers B
         // to 1 and C to 2.
         for (PhotoItem selectedPhoto : selectedPhotos) {
            if (selectedPhoto.selected) {
               for (PhotoItem selectPhoto : selectedPhotos) {
                  if (selectPhoto.path != null && selectPhoto.path.equals(selectedPhoto.path)) {
                     selectedPhoto.selectOrder = selectedPhotos.indexOf(selectPhoto) + 1;
                  }
               }
            }
         }

         // Re-binds every selected cell so renumbered badges update.
         for (int i = 0; i < selectedPhotos.size(); i++) {
            photoAdapter.notifyItemChanged(selectedPhotos.get(i).position);
         }

         selectedCount = selectedPhotos.size();
         if (selectionListener != null) {
            // Reports the count after the change.
            selectionListener.onSelectionChanged(selectedCount);
         }
      }
   }

   private void onTitleClicked() {
      if (dirListShown) {
         hideDirList();
      } else {
         showDirList();
      }
   }

   private void selectDir(PhotoDir photoDir) {
      // Both adapters are refreshed: the folder list to move the highlight, and the grid because
      // its size and items come from currentDir.
      currentDir = photoDir;
      dirAdapter.notifyDataSetChanged();
      photoAdapter.notifyDataSetChanged();
      hideDirList();
   }

   private void hideDirList() {
      // Slides the folder list 300dp down over 300ms, then hides it and clears dirListShown.
      dirRecycler.animate().translationY(DensityUtil.dp2px(activity, 300.0F)).setDuration(300).setListener(new AnimatorListenerAdapter() {
         public void onAnimationEnd(Animator animation) {
            dirListShown = false;
            dirRecycler.setVisibility(View.GONE);
         }
      }).start();
   }

   private void showDirList() {
      // Made visible before sliding back to its laid-out position so the slide can be seen.
      dirRecycler.setVisibility(View.VISIBLE);
      dirRecycler.animate().translationY(0).setDuration(280).setListener(new AnimatorListenerAdapter() {
         public void onAnimationEnd(Animator animation) {
            dirListShown = true;
         }
      }).start();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      EventHelper.unregister(this);
   }

   public interface SelectionListener {
      void onSelectionChanged(int selectedCount);
   }

   class PhotoItem {
      public String path;
      /**
       * 1-based pick order, shown on the badge only while selected.
       */
      public int selectOrder;
      public boolean selected;
      /**
       * Adapter position this photo was last bound at in the grid.
       */
      public int position;

      public PhotoItem(String path) {
         this.path = path;
      }
   }

   class PhotoDir {
      public List<PhotoItem> photos = new ArrayList<>();
      private String path;
      private String name;

      /**
       * name is the last path segment with its leading slash, e.g. "/storage/emulated/0/DCIM"
       * gives "/DCIM"; DirAdapter strips the slash for display.
       */
      public void setPath(String path) {
         this.path = path;
         int pos = this.path.lastIndexOf("/");
         this.name = this.path.substring(pos);
      }
   }


   /**
    * Splits a fixed spacing among the columns of a grid so every cell loses the same width.
    */
   class GridSpacingDecoration extends RecyclerView.ItemDecoration {
      private int spanCount;
      private int spacing;
      private boolean includeEdge;

      public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
         this.spanCount = spanCount;
         this.spacing = spacing;
         this.includeEdge = includeEdge;
      }

      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
         int position = parent.getChildAdapterPosition(view); // item position
         int column = position % spanCount; // item column

         if (includeEdge) {
            // With edges, spacing 8 and 4 columns give lefts 8, 6, 4, 2 and rights 2, 4, 6, 8, so
            // there are 8px both outside and between cells.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

            // First row also gets a top gap; every row gets a bottom gap.
            if (position < spanCount) { // top edge
               outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
         } else {
            // Without edges, spacing 8 and 4 columns give lefts 0, 2, 4, 6 and rights 6, 4, 2, 0,
            // so each cell loses 6px and each inner gap is 6 + 2 = 8; integer division can round
            // for other spacings.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            // Only rows after the first get a top gap, so the grid's top edge stays flush.
            if (position >= spanCount) {
               outRect.top = spacing; // item top
            }
         }
      }
   }


   class DirViewHolder extends RecyclerView.ViewHolder {
      public View root;
      public TextView nameText;

      public DirViewHolder(View rootView) {
         super(rootView);
         root = rootView.findViewById(R.id.ll_root);
         nameText = rootView.findViewById(R.id.tv_dirname);
      }
   }

   class DirAdapter extends RecyclerView.Adapter {

      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
         bindHolder((DirViewHolder) holder, position);
      }

      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
         return createHolder(parent, position);
      }

      public DirViewHolder createHolder(ViewGroup parent, int position) {
         View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_photo_item, parent, false);
         return new DirViewHolder(view);
      }

      public void bindHolder(DirViewHolder holder, int position) {
         final PhotoDir dir = photoDirs.get(position);
         // The leading slash from setPath is dropped, and the row shows the name followed by the
         // photo count.
         String name = dir.name.startsWith("/") ? dir.name.substring(1) : dir.name;
         holder.nameText.setText(name + " (" + dir.photos.size() + "张) ");
         final String label = name;
         // Highlights the row whose entry is currentDir, compared by identity.
         holder.itemView.setSelected(currentDir == dir);
         holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               // The title takes the chosen folder's name before the grid switches to it.
               titleView.setText(label);
               ChoosePhotoFragment.this.selectDir(dir);
            }
         });
      }

      @Override
      public int getItemCount() {
         return photoDirs.size();
      }
   }

   @Override
   public void setUserVisibleHint(boolean isVisibleToUser) {
      super.setUserVisibleHint(isVisibleToUser);
      // viewCreated guards calls made before onCreateView, when the views the callbacks touch do
      // not exist yet.
      if (isVisibleToUser && viewCreated) {
         if (isVisibleToUser && !permissionGranted) {
            // The runnable starts loading and marks the permission granted; the click listener
            // only hides the loading view.
            RuntimePermissionHelper.requestStoragePermission(activity, new Runnable() {
               @Override
               public void run() {
                  loadImages();
                  permissionGranted = true;
               }
            }, new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  endLoading();
               }
            }, null);
         }
      }
   }

   /** Hides the loading view and stops its animation, once. */
   private void endLoading() {
      // Every thumbnail load calls this, so the visibility check lets only the first call toggle
      // the animation, pairing with the call in bindViews.
      if (loadingView.getVisibility() == View.VISIBLE) {
         loadingView.setVisibility(View.GONE);
         toggleLoadingAnimation(rootView);
      }
   }
}
