package android.app.wallpaper;

/**
 * Test-host filler, not part of the app: Robolectric 4.18.1's ShadowWallpaperManager names this
 * SDK 36 class in its method signatures, so on SDK 35 (android-all 15, which lacks it) every
 * WallpaperManager call fails with NoClassDefFoundError. This empty class lets the shadow load.
 */
public final class WallpaperDescription {
}
