/*
 * Ignore-list entry with type code 1 for an app's whole cache. It holds the app title and a
 * package name.
 */
package unnamed;

public class IgnoreCacheAppBean extends IgnoreBean {
    private String title;
    private String packageName;

    public IgnoreCacheAppBean() {
        super(1);
    }

    /**
     * this() sets the type code first. The item's database key is then stored as the package name,
     * and the title is copied.
     */
    public IgnoreCacheAppBean(AppCacheItem bean) {
        this();
        this.title = bean.getTitle();
        this.packageName = bean.getDbKey();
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

    @Override
    public String toString() {
        return "CleanIgnoreCacheAppBean{" +
                "mTitle='" + title + '\'' +
                ", mPackageName='" + packageName + '\'' +
                '}';
    }
}
