/*
 * Keeps a process-wide, ordered record of live activities so they can be tracked and closed
 * together. The single instance is created lazily by getInstance, then callers add and remove
 * activities as they appear and go away, and finishAll asks each tracked one to finish, newest
 * first.
 */
package com.my.file.free;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {

    private static volatile ActivityStack instance;
    private Stack<Activity> activities = new Stack<>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                // Second null check inside the lock, with the volatile field, stops two threads
                // that both saw null from each creating an instance.
                if (instance == null) {
                    instance = new ActivityStack();
                }

            }
        }
        return instance;
    }

    /**
     * 添加activity
     *
     * @param activity activity
     */
    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * 移除activity
     *
     * @param activity activity
     */
    public void removeActivity(Activity activity) {
        // Removes every entry identical to the argument; stepping i and size back rechecks the
        // shifted slot, so [A,B,A] minus A leaves [B].
        for (int i = 0, size = activities.size(); i < size; i++) {
            if (activities.get(i) == activity) {
                activities.remove(i);
                i--;
                size--;
            }
        }
    }


    public void finishAll() {
        int size = activities.size();
        // Walks from the top of the stack down but does not remove entries, so the stack still
        // holds them afterwards.
        while (size > 0) {
            Activity activity = activities.get(size - 1);
            activity.finish();
            size--;
        }
    }
}
