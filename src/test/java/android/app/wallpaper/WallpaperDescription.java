package android.app.wallpaper;

/**
 * Test class path only: a type of SDK 36 that Robolectric's WallpaperManager shadow names in a
 * method signature; SDK 35's framework lacks it, so WallpaperManager could not load without it.
 */
public final class WallpaperDescription {
}
