package android.app.wallpaper;

/**
 * Test-only stand-in: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its
 * method signatures, and the android-all 15 jar used here lacks it, so WallpaperManager could not load.
 */
public final class WallpaperDescription {
}
