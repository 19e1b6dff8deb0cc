/*
 * Plain data holder for one wallpaper row: where its images come from, which downloads have
 * finished, whether it is bundled, and whether it is the current choice.
 */
package unnamed;

public class WallpaperItem {
    // 壁纸大图url
    public String originalUrl;
    // 壁纸小图url
    public String smallUrl;
    public String thumbName;
    public String subtitle;
    // 壁纸大图是否已下载到本地
    public boolean originalDownloaded;
    // 第二套网络图大图是否已下载
    public boolean thumbDownloaded;
    // 本地壁纸的路径
    public String localPath;
    // 是否是本地壁纸
    public boolean isLocal;
    // 是否已选择，并显示选中图标
    public boolean selected;
    // 本地壁纸的资源id
    public int imageResId;
    // 第二套网络图大图url
    public String largeUrl;
}
