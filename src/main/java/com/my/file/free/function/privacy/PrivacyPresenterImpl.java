/*
 * Implements the consent presenter by delegating storage to PrivacyAgreement's static methods and
 * posting UpdateEvent on the default EventBus. The view and URL provider are held only until
 * detach.
 */
package com.my.file.free.function.privacy;

import org.greenrobot.eventbus.EventBus;

import unnamed.UpdateEvent;

public class PrivacyPresenterImpl implements PrivacyCallbacks.PrivacyPresenter {

    private PrivacyCallbacks.PrivacyView view;
    private PrivacyCallbacks.UrlProvider urlProvider;


    public PrivacyPresenterImpl(PrivacyCallbacks.PrivacyView view, PrivacyCallbacks.UrlProvider urlProvider) {
        this.view = view;
        this.urlProvider = urlProvider;
    }

    @Override
    public void setJoinUserExperience(boolean value) {
        PrivacyAgreement.setJoinUserExperience(value);
    }

    @Override
    public void acceptPrivacy() {
        PrivacyAgreement.setPrivacyAgreed();
    }

    @Override
    public boolean isPrivacyAccepted() {
        return PrivacyAgreement.isPrivacyAgreed();
    }

    @Override
    public void postUpdateEvent() {
        EventBus.getDefault().post(new UpdateEvent());
    }

    @Override
    public void showPolicy() {
        // Does nothing after detach, or when either constructor argument was null.
        if (urlProvider != null && view != null)
            view.showPolicyUrl(urlProvider.getUrl());
    }

    @Override
    public void detach() {
        // Dropping the view releases the activity; the agreement and event calls keep working
        // because they use neither field.
        view = null;
        urlProvider = null;
    }

}
