/*
 * Declares both sides of the home screen: the activity implements View and forwards its lifecycle,
 * activity results, the back key and toolbar clicks to Presenter, which answers by calling View
 * methods such as the dialogs, the menu and the action bar update.
 */
package com.my.file.free.home;

import android.content.Intent;

/**
 * Contract between the home screen (MainActivity) and HomePresenter.
 */
public interface HomeContract {

    interface View {
        void updateActionBar(int tabIndex);

        void showMoreMenu();

        void showCreateFolderDialog();

        void showSortDialog();

        void onSelectionStart(int drawerState);

        void callSuperBackPressed();

        void openSearch();
    }

    interface Presenter {
        void onCreate(Intent intent);

        void onStart();

        void onResume();

        void onPause();

        void onDestroy();

        void onActivityResult(int requestCode, int resultCode, Intent intent);

        void onBackPressed(boolean shouldHandle);

        void onTabSelected(int index);

        void onToolsClick();

        void onSearchClick();

        void onMenuClick();

        void onCreateClick();

        void onSortClick();

        String getCurrentPath();
    }
}
