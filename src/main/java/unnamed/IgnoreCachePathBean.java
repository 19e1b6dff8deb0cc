/*
 * Ignore-list entry with type code 2 for one cache path. It holds a title, the owning package, a
 * subtitle and the path.
 */
package unnamed;

public class IgnoreCachePathBean extends IgnoreBean {
    private String title;
    private String packageName;
    private String subTitle;
    private String path;

    public IgnoreCachePathBean() {
        super(2);
    }

    /**
     * this() sets the type code first. The title and package name are copied, and the database key
     * is stored as the path. The subtitle is not filled here, so it stays null until setSubTitle
     * is called.
     */
    public IgnoreCachePathBean(CacheItem bean) {
        this();
        this.title = bean.getTitle();
        this.packageName = bean.getPackageName();
        this.path = bean.getDbKey();
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    @Override
    public String toString() {
        // Includes all four fields, so the null subtitle left by the copying constructor shows up
        // as 'null'.
        return "CleanIgnoreCachePathBean{" +
                "mTitle='" + title + '\'' +
                ", mPackageName='" + packageName + '\'' +
                ", mSubTitle='" + subTitle + '\'' +
                ", mPath='" + path + '\'' +
                '}';
    }
}
