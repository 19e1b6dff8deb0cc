/*
 * Holds the preference key name for the wallpaper follow-system setting.
 */
package unnamed;

public class WallpaperPrefKeys {
    //跟随系统模式
    public static String wallpaperFollowSystemKey = "key_wallpaper_follow_system";

}
