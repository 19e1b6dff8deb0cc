/*
 * Plain holder for a package name recommended for locking and an integer level, with a toString
 * that prints both.
 */
package com.my.file.free.function.applock.model.bean;

/* 推荐上锁的App */
public class RecommendLockApp {

    private String packageName;      //包名
    private int level;               //等级

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public String toString() {
        return "RecommendLockApp{" +
                "mPackageName='" + packageName + '\'' +
                ", mLevel=" + level +
                '}';
    }
}
