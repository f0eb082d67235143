// Stand-in for android.app.wallpaper.WallpaperDescription (Android 16), which the host's
// wallpaper manager names but its Android 15 framework lacks; without it the wallpaper manager
// cannot load. Nothing of the program uses it.
package android.app.wallpaper;

public final class WallpaperDescription {
}
