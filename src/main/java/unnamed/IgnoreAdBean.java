/*
 * Ignore-list entry for an ad, with type code 4, holding a title and a path.
 */
package unnamed;

public class IgnoreAdBean extends IgnoreBean {
    private String title;
    private String path;

    public IgnoreAdBean() {
        super(4);
    }

    /**
     * this() sets the type code first. The ad bean's database key is then stored as the path.
     */
    public IgnoreAdBean(CleanAdBean bean) {
        this();
        this.title = bean.getTitle();
        this.path = bean.getDbKey();
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String packageName) {
        this.path = packageName;
    }

    @Override
    public String toString() {
        return "CleanIgnoreAdBean{" +
                "mTitle='" + title + '\'' +
                ", mPath='" + path + '\'' +
                '}';
    }
}
