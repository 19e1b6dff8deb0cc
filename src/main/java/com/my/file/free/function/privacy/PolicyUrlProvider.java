package com.my.file.free.function.privacy;

import com.my.file.free.R;
import com.my.file.free.TheApplication;

/**
 * The privacy policy page's address, from the about_law_url setting.
 */
public class PolicyUrlProvider implements PrivacyCallbacks.UrlProvider {

    @Override
    public String getUrl() {
        return TheApplication.getAppContext().getString(R.string.about_law_url);
    }
}
