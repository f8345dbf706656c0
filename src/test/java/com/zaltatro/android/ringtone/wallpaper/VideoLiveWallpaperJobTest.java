package com.zaltatro.android.ringtone.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.service.wallpaper.WallpaperService;

import com.zaltatro.android.ringtone.GlobalPreference.RingtoneGlobalPreferences;
import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.ToolUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The live wallpaper is declared as one for the system; it takes the saved video (moving a path from the old storage to the global
 * preferences), plays it muted while visible, and switches when the app sets another video.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoLiveWallpaperJobTest {

    private static DataSource video(String path) {
        return DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(new File(path)));
    }

    @Test
    public void savedVideoPlaysAndChangeBroadcastSwitchesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String first = "/sdcard/MoveCall/video/first.mp4";
        String second = "/sdcard/MoveCall/video/second.mp4";
        ShadowMediaPlayer.addMediaInfo(video(first), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.addMediaInfo(video(second), new ShadowMediaPlayer.MediaInfo(3000, 0));
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        CommonPrefs.saveString(app, PrefKeys.liveWallpaperPathKey, first);

        // the system offers the service as a live wallpaper only with its wallpaper description
        ResolveInfo declared = app.getPackageManager().resolveService(new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(app.getPackageName()),
                PackageManager.GET_META_DATA);
        assertEquals(VideoLiveWallpaperService.class.getName(), new WallpaperInfo(app, declared).getServiceName());

        VideoLiveWallpaperService service = Robolectric.buildService(VideoLiveWallpaperService.class).create().get();
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        ShadowLooper.idleMainLooper();

        assertEquals(first, RingtoneGlobalPreferences.getInstance().getString(PrefKeys.liveWallpaperPathKey, ""));
        assertEquals("", CommonPrefs.getString(app, PrefKeys.liveWallpaperPathKey));
        assertEquals(1, players.size());
        MediaPlayer player = players.get(0);
        assertTrue(player.isPlaying());

        // setting another video (as the photo preview does) switches the running wallpaper and is kept
        ToolUtils.setVideoWallpaper(app, second, "second");
        ShadowLooper.idleMainLooper();

        assertEquals(video(second), shadowOf(player).getDataSource());
        assertEquals(second, RingtoneGlobalPreferences.getInstance().getString(PrefKeys.liveWallpaperPathKey, ""));
    }
}
