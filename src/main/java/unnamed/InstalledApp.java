package unnamed;

/**
 * An installed app as AppRepository reads it from the PackageManager.
 */
public class InstalledApp {
    public String packageName;
    public String name;
    /** Size of the app's package file in bytes. */
    public long size;
    public boolean isSystem;
    public boolean marked;
    private boolean selected;
    private long installTime;

    public InstalledApp(String packageName, String name, long size, boolean isSystem, long installTime) {
        this.packageName = packageName;
        this.name = name;
        this.size = size;
        this.isSystem = isSystem;
        this.installTime = installTime;
    }

    public boolean isSelected() {
        return selected;
    }

    public long getInstallTime() {
        return installTime;
    }
}
