/*
 * Contract for a header view: lifecycle calls, time and date text setters, a memory refresh
 * returning a float, and a listener for flash toggles and the more action.
 */
package com.my.file.free.function.brightestflashlightpro.lock.widget.header;

public interface HeaderView {

    void onStart();

    void onStop();

    void setDisplayTime(String d);

    void setDisplayData(String d);

    void init();

    void release();

    void setHeaderListener(HeaderListener listener);

    float updateMemory();

    public interface HeaderListener {
        void onFlashToggled(boolean on, boolean auto);

        void onMoreClicked();
    }

}
