/*
 * Tests the upload page's photo tab with a ContentProvider registered under the MediaStore
 * authority. The first test writes two small JPEGs to external storage and lists their paths in a
 * cursor. It picks them in reverse order, taps generate, and polls until the preview activity
 * starts, then checks the scaled frames and the downloaded music. It then opens the preview, goes
 * through its music list to the ring center, and sends a chosen ring back through HandlerHolder.
 * The second test registers an empty cursor and checks that the loading layout ends hidden.
 */
package com.zaltatro.android.ringtone.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.down.DownloadServiceBinding;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.onlinering.KGRingCenterActivity;
import com.zaltatro.android.ringtone.search.SearchJobTest;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.video.merge.HandlerHolder;
import com.zaltatro.android.ringtone.video.merge.view.VideoMergeProgressDialog;
import com.zaltatro.android.ringtone.video.photo.PhotoPreviewActivity;
import com.zaltatro.android.ringtone.video.photo.fragment.ChoosePhotoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import localserver.RingServer;

/**
 * On the upload page's photo tab the user picks two photos of the device and taps generate;
 * the photos are listed from the photo store, picked in order, and generating fetches and downloads
 * the background music, scales the photos and opens the preview with them and the music.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoVideoJobTest {

    @Test
    @SuppressWarnings("unchecked")
    public void pickedPhotosAreListedInOrderAndGenerateOpensThePreview() throws Exception {
        RingServer.start();
        DownloadServiceBinding.install();
        // Both storage permissions are granted up front, so the tab can read the photos and
        // generation can write its files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The cursor has only the DATA column, and each row holds one file path, which the photo
        // tab lists as an item.
        final MatrixCursor photos = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        File beach = new File(Environment.getExternalStorageDirectory(), "DCIM/beach.jpg");
        File hill = new File(Environment.getExternalStorageDirectory(), "DCIM/hill.jpg");
        for (File file : new File[]{beach, hill}) {
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // A 40x30 bitmap saved as JPEG at quality 90 gives each file real image content
                // that can be decoded and scaled later.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            photos.addRow(new Object[]{file.getPath()});
        }
        // From here on, image queries on the media store authority reach MediaStoreStandIn and get
        // the cursor built above.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreStandIn(photos));

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openVideoChoseUploadPage(caller, "test");
        Activity page = VideoPages.next(caller);
        ((ViewPager) page.findViewById(R.id.viewpager)).setCurrentItem(1);
        SearchJobTest.settle(100);
        ChoosePhotoFragment photoTab = null;
        // The photo tab is a child of the activity's first fragment, not of the activity itself;
        // if it is missing, photoTab stays null and the next line throws.
        for (Fragment f : ((FragmentActivity) page).getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().getFragments()) {
            if (f instanceof ChoosePhotoFragment) photoTab = (ChoosePhotoFragment) f;
        }
        RecyclerView grid = photoTab.getView().findViewById(R.id.recycler_view);
        // Measuring and laying out at 1080x1920 makes the grid create its item views; without
        // this, getChildAt returns null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        assertEquals(2, grid.getAdapter().getItemCount());
        // The second photo is tapped first, so the expected selection is hill then beach, in tap
        // order rather than list order.
        grid.getChildAt(1).findViewById(R.id.iv).performClick();
        grid.getChildAt(0).findViewById(R.id.iv).performClick();
        assertEquals(Arrays.asList(hill.getPath(), beach.getPath()), photoTab.getSelectedPaths());

        VideoPages.tap(page, "生成视频");
        // The progress dialog must already be showing right after the tap, so it is fetched before
        // any settling.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof VideoMergeProgressDialog);
        // Polls for up to ten rounds of settle(100) and stops once an activity is queued; peek
        // leaves it in place for the next line to take.
        for (int i = 0; i < 10 && shadowOf(page).peekNextStartedActivity() == null; i++) {
            SearchJobTest.settle(100);
        }
        Intent preview = shadowOf(page).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // By the time the preview starts, the progress dialog must be dismissed.
        assertFalse(progress.isShowing());
        ArrayList<String> scaled = preview.getStringArrayListExtra("paths");
        // Two scaled paths, one for each picked photo, and each file must be non-empty.
        assertEquals(2, scaled.size());
        for (String path : scaled) assertTrue(new File(path).length() > 0);
        // the background music was downloaded to the card before the frames were scaled
        Ringtone music = ((ArrayList<Ringtone>) preview.getSerializableExtra("rings")).get(0);
        assertTrue(new File(music.getFilePath()).length() > 0);

        // music picked in the ring center comes back to this preview (one instance), whose list takes it
        ActivityController<PhotoPreviewActivity> shown = Robolectric.buildActivity(PhotoPreviewActivity.class, preview).setup();
        shown.get().findViewById(R.id.music_cover).performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        RecyclerView.Adapter musics = ((RecyclerView) list.findViewById(R.id.content)).getAdapter();
        // The music count before the round trip, so the later check can expect exactly one more.
        int listed = musics.getItemCount();
        list.findViewById(R.id.more).performClick();
        assertEquals(KGRingCenterActivity.class.getName(), shadowOf(shown.get()).getNextStartedActivity().getComponent().getClassName());
        Ringtone picked = new Ringtone();
        picked.setFilePath(beach.getPath());
        // The beach photo's path serves as the chosen ring's file path because that file exists on
        // the card.
        HandlerHolder.handler.onRingtoneChosen(shown.get(), picked);
        Intent back = shadowOf(shown.get()).getNextStartedActivity();
        // Single-task launch means the returning intent goes to the existing preview instead of a
        // new one.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, shown.get().getPackageManager().resolveActivity(back, 0).activityInfo.launchMode);
        // newIntent delivers the return to the same controller, so the adapter read earlier is the
        // one that must grow.
        shown.newIntent(back);
        assertEquals(listed + 1, musics.getItemCount());
    }

    /** With no photos on the device the photo tab stops its loading animation over the empty grid. */
    @Test
    public void emptyPhotoStoreEndsTheLoading() throws Exception {
        RingServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Same single column as the first test, but with no rows, so the tab gets an empty result.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY,
                new MediaStoreStandIn(new MatrixCursor(new String[]{MediaStore.Images.Media.DATA})));

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openVideoChoseUploadPage(caller, "test");
        Activity page = VideoPages.next(caller);
        ((ViewPager) page.findViewById(R.id.viewpager)).setCurrentItem(1);
        SearchJobTest.settle(100);
        ChoosePhotoFragment photoTab = SearchJobTest.find(((FragmentActivity) page).getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().getFragments(), ChoosePhotoFragment.class);
        // Zero items and a hidden loading layout together show that an empty result still ends the
        // loading state.
        assertEquals(0, ((RecyclerView) photoTab.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals(View.GONE, photoTab.getView().findViewById(R.id.loading_layout).getVisibility());
    }

    /** The device's photo store: answers the image query with the photos on the card. */
    static class MediaStoreStandIn extends ContentProvider {
        private final Cursor photos;

        MediaStoreStandIn(Cursor photos) {
            this.photos = photos;
        }

        @Override public boolean onCreate() { return true; }
        /**
         * Any image URI gets the same cursor back, whatever projection, selection or order is
         * asked for; every other URI gets null.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return uri.getPath().contains("images") ? photos : null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

}
