/*
 * Stand-in for the host, not the app: android.app.wallpaper.WallpaperDescription came with API 36
 * and is missing from android-all 15 (API 35), yet Robolectric 4.18.1's ShadowWallpaperManager
 * names it in its method signatures, so WallpaperManager could not be loaded at all on SDK 35.
 * Only its name is needed; the shadow's methods that use it are for API 36 and never run here.
 */
package android.app.wallpaper;

/**
 * Empty and final: resolving the shadow's method signatures needs only the type to exist, not any
 * member of it.
 */
public final class WallpaperDescription {
}
