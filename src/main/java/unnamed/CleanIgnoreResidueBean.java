/*
 * Holds one ignore entry for residual files: a title, a package name and a set of package names.
 * The set can be turned into one '#'-joined string by toPkgNameString and read back by
 * setPkgNameSet.
 */
package unnamed;

import java.util.Collections;
import java.util.HashSet;

/**
 * 残留文件忽略的bean实体
 */
public class CleanIgnoreResidueBean extends IgnoreBean {
    /**
     * 残留文件标题
     */
    private String title;
    /**
     * 残留文件包名
     */
    private String packageName;

    /**
     * 包名集合
     */
    private HashSet<String> pkgNameSet;


    public CleanIgnoreResidueBean() {
        //3占位置
        super(3);
        // Created here so the copy constructor can fill it after calling this().
        pkgNameSet = new HashSet<>();
    }

    /**
     * Copies the name, the package name and the package names of a ResidueBean; the names are
     * added to this bean's own set, so later changes to the source set do not reach it.
     */
    public CleanIgnoreResidueBean(ResidueBean residueBean) {
        this();
        this.title = residueBean.getName();
        pkgNameSet.addAll(residueBean.getPkgNameSet());
        packageName = residueBean.getPackageName();
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String mTitle) {
        this.title = mTitle;
    }

    public HashSet<String> getPkgNameSet() {
        return pkgNameSet;
    }

    /**
     * Joins the names with '#' and no trailing separator, e.g. {a, b} gives "a#b" in HashSet
     * iteration order; an empty set gives an empty string.
     */
    public String toPkgNameString() {
        StringBuilder value = new StringBuilder();
        boolean isFirst = true;
        for (String key : pkgNameSet) {
            if (isFirst) {
                isFirst = false;
            } else {
                value.append("#");
            }
            value.append(key);
        }
        return value.toString();
    }

    /**
     * Replaces the set with the '#'-separated names; duplicates collapse into one entry. An empty
     * string leaves the set empty, because splitting it would add one empty name. A null argument
     * throws.
     */
    public void setPkgNameSet(String pkgNames) {
        this.pkgNameSet.clear();
        if (!pkgNames.isEmpty()) {
            Collections.addAll(this.pkgNameSet, pkgNames.split("#"));
        }
    }

    @Override
    public String toString() {
        return "CleanIgnoreResidueBean{" +
                "mTitle='" + title + '\'' +
                ", mPackageName='" + packageName + '\'' +
                ", mPkgNameSet=" + pkgNameSet +
                '}';
    }
}
