/*
 * Contracts linking the consent screen to its presenter: the view receives a policy URL, while the
 * presenter stores consent, posts update events and can detach.
 */
package com.my.file.free.function.privacy;

public interface PrivacyCallbacks {

    interface UrlProvider {

        public String getUrl();
    }

    interface PrivacyPresenter {

        void acceptPrivacy();

        void setJoinUserExperience(boolean value);

        boolean isPrivacyAccepted();

        void postUpdateEvent();

        void showPolicy();

        void detach();
    }

    interface PrivacyView {

        public void showPolicyUrl(String url);
    }
}
