package com.my.file.free.abtest;

import com.my.file.free.TheApplication;

import unnamed.PreferenceCache;

/**
 * The AB test group this user is in, as set on the test screen (key_ab_test_user); none by default.
 */
public class ABTest {
    private static final ABTest instance = new ABTest();

    public static ABTest getInstance() {
        return instance;
    }

    public String getUser() {
        return PreferenceCache.getInstance(TheApplication.getAppContext()).getString("key_ab_test_user", "");
    }

    public boolean isTestUser(String user) {
        return user != null && user.equals(getUser());
    }
}
