package com.my.file.free.ui.view;

/**
 * What a SearchTitleView's buttons do; a screen overrides the ones it uses. Some screens name an
 * event differently: those names are reached through the main one, so overriding either works.
 */
public abstract class SearchTitleListener {

    public void onBackClick() {
    }

    public void onSearchClick() {
    }

    public void onSortClick() {
    }

    public void onMoreClick() {
        onMenuClick();
    }

    public void onMenuClick() {
    }

    /** The select-all box was tapped. */
    public void onSelectAllClick() {
        onSelectAll();
    }

    public void onSelectAll() {
        onToggleSelect();
    }

    public void onToggleSelect() {
    }

    /** The select mode was left by its cancel button. */
    public void onCancelClick() {
        onCancelSelect();
    }

    public void onCancelSelect() {
        onCancelSelectClick();
    }

    public void onCancelSelectClick() {
    }

    /** The grid / list button was tapped; isGrid is the new style. */
    public void onLayoutModeChanged(boolean isGrid) {
        onLayoutSwitch(isGrid);
    }

    public void onLayoutSwitch(boolean isGridMode) {
        onStyleChanged(isGridMode);
    }

    public void onStyleChanged(boolean isGrid) {
        onLayoutChanged(!isGrid);
    }

    public void onLayoutChanged(boolean isListLayout) {
    }
}
