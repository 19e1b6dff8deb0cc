/*
 * Header panel showing clock text, a memory-usage percentage with a wave graphic, and flash and
 * SOS toggle buttons. After inflation the host calls init to bind the child views and take a first
 * memory reading. It then calls onStart and onStop to attach to and detach from the default
 * EventBus. setHeaderView and setHeaderListener configure the panel, and release cancels pending
 * work. Button clicks post controller events and set the buttons' selected state through
 * applyFlashState and applySosState, and incoming FlashStateEvents drive the same two methods.
 * Listener callbacks fire only when the flash selection actually flips.
 */
package com.my.file.free.function.brightestflashlightpro.lock.widget.header;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.brightestflashlightpro.event.EventFactory;
import com.my.file.free.function.brightestflashlightpro.event.FlashOffEvent;
import com.my.file.free.function.brightestflashlightpro.event.FlashStateEvent;
import com.my.file.free.function.brightestflashlightpro.lock.clean.AdRefreshDelay;
import com.my.file.free.function.brightestflashlightpro.lock.util.MemoryMonitor;
import com.my.file.free.function.brightestflashlightpro.widget.wave.MemWaveView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.BlinkCalculator;
import unnamed.ColorUtil;
import unnamed.FlashEventTask;
import unnamed.FlashLog;
import unnamed.FontUtil;

public class LockerHeaderA extends LinearLayout implements HeaderView {

    /**
     * Bound to the looper of the thread that builds the view, and used only to delay flashOffTask.
     */
    private Handler           handler      = new Handler();
    LinearLayout              headerContainer;
    ImageView                 sosButton;
    ImageView                 flashButton;
    TextView                  timeView;
    TextView                  dateView;
    private HeaderListener    listener;
    TextView                  memPercentView;
    MemWaveView               waveView;
    View                      cleanButton;
    /**
     * Memory-used figure from MemoryMonitor. updateMemory later replaces it with the previous
     * value minus the cleaned amount, not with the fresh reading.
     */
    private int               lastMemUsed;
    private MemoryMonitor     memoryMonitor;
    private OnClickListener   sosClickListener   = new OnClickListener() {

                                                     @Override
                                                     public void onClick(View v) {
                                                         EventBus.getDefault().post(EventFactory.createControllerEvent(true, 4));
                                                         // The states are read before the toggle below
                                                         // changes them, so they reflect the moment of the
                                                         // click. The second event is posted unless flash is
                                                         // selected and SOS is not.
                                                         if (!flashButton.isSelected() || sosButton.isSelected()) {
                                                             EventBus.getDefault().post(EventFactory.createControllerEvent(false, 0));
                                                         }

                                                         // SOS acts as a toggle: if it was selected, both
                                                         // buttons are cleared, otherwise both become
                                                         // selected. The auto flag passed is false, unlike
                                                         // the event handler, which passes true.
                                                         if (sosButton.isSelected()) {
                                                             applyFlashState(false, false);
                                                             applySosState(false);
                                                         } else {
                                                             applyFlashState(true, false);
                                                             applySosState(true);
                                                         }
                                                     }
                                                 };

    private FlashEventTask    flashOffTask       = new FlashEventTask() {
                                                     @Override
                                                     public void run() {
                                                         super.run();
                                                         // Runs 400 ms after the latest flash click and after
                                                         // whatever the base run() does. FlashOffEvent is
                                                         // posted only when isEnabled() reports false.
                                                         if (!isEnabled()) {
                                                             EventBus.getDefault().post(new FlashOffEvent());
                                                         }
                                                     }
                                                 };

    private OnClickListener   flashClickListener = new OnClickListener() {
                                                     public void onClick(View v) {
                                                         FlashLog.debug("LockerHeaderA", "onFlashLightClicked: ");
                                                         // The target is the inverse of the current
                                                         // selection. While SOS is selected, any click turns
                                                         // flash off instead, and with it SOS.
                                                         boolean state = !flashButton.isSelected();
                                                         if (!sosButton.isSelected()) {
                                                             applyFlashState(state, false);
                                                         } else {
                                                             applyFlashState(false, false);
                                                         }
                                                         // The click's state is stored on the task before it
                                                         // is rescheduled. Removing before posting collapses
                                                         // rapid clicks, so only the last click within 400 ms
                                                         // reaches the task.
                                                         flashOffTask.setEnabled(state);
                                                         handler.removeCallbacks(flashOffTask);
                                                         handler.postDelayed(flashOffTask, 400);
                                                     }
                                                 };

    private OnClickListener   waveClickListener  = new OnClickListener() {

                                                     @Override
                                                     public void onClick(View v) {
                                                         // The listener is null until setHeaderListener is
                                                         // called and again after release, so clicks in those
                                                         // periods do nothing.
                                                         if (listener != null) {
                                                             listener.onMoreClicked();
                                                         }
                                                     }
                                                 };

    public LockerHeaderA(Context context) {
        super(context);
    }

    public LockerHeaderA(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockerHeaderA(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public LockerHeaderA(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void init() {
        // Must run after the layout's children exist, because bindViews looks them up and every
        // later method uses the bound fields.
        bindViews();

        memoryMonitor = new MemoryMonitor(TheApplication.getAppContext());
        lastMemUsed = memoryMonitor.getUsedMemory();
        int memPercent = memoryMonitor.getUsedPercent();
        // Formats the whole-number percentage, so 63 becomes "63%".
        memPercentView.setText(String.format("%1$d", memPercent) + "%");
        waveView.setProgress(memPercent);

        timeView.setTypeface(FontUtil.getTypeface(getContext()));

        dateView.setVisibility(View.VISIBLE);
        timeView.setVisibility(View.VISIBLE);

        // Only the child at index 2 is removed, for example a header view that setHeaderView
        // appended to a two-child container. Any later children stay.
        if (headerContainer.getChildCount() > 2) {
            headerContainer.removeViewAt(2);
        }

    }

    private void bindViews() {
        timeView = (TextView) findViewById(R.id.locker_content_time);
        dateView = (TextView) findViewById(R.id.locker_content_date);
        memPercentView = (TextView) findViewById(R.id.locker_tv_clean_mem);

        sosButton = (ImageView) findViewById(R.id.locker_tool_sos);
        sosButton.setOnClickListener(sosClickListener);

        flashButton = (ImageView) findViewById(R.id.locker_tool_flash_light);
        flashButton.setOnClickListener(flashClickListener);

        waveView = (MemWaveView) findViewById(R.id.locker_tool_wave);
        waveView.setOnClickListener(waveClickListener);

        headerContainer = (LinearLayout) findViewById(R.id.locker_header_container);
        cleanButton = findViewById(R.id.locker_tool_clean);
    }

    @Override
    public void onStart() {
        // Registering before posting lets a FlashStateEvent posted synchronously in reaction be
        // delivered here. onStart and onStop must alternate, because EventBus rejects registering
        // the same subscriber twice.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(EventFactory.getDefaultEvent());
        waveView.startWave();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        waveView.stopWave();
    }

    @Subscribe
    public void onFLashStateEvent(FlashStateEvent state) {
        if (state != null) {
            FlashLog.debug("LockerHeaderA", "onFLashStateEvent() called with: state = [" + state + "]");
            // Only results 1, 2 and 3 change the buttons. Result 1 selects SOS only when
            // blinkLevel is 4. true is passed as isauto, marking these changes as event-driven.
            switch (BlinkCalculator.stateOf(state)) {
                case 1:
                    applyFlashState(true, true);
                    applySosState(state.blinkLevel == 4);
                    break;
                case 2:
                case 3:
                    applyFlashState(false, true);
                    break;
                default:
                    break;
            }
        }
    }

    private void applyFlashState(boolean flashing, boolean isauto) {
        // isFirstLighting is true only when the flash selection really flips, so the listener
        // hears each transition once. For example, calling with true while flash is already
        // selected reports nothing.
        boolean isFirstLighting = false;
        if (flashing) {
            isFirstLighting = !flashButton.isSelected();
            flashButton.setSelected(true);
        } else {
            isFirstLighting = flashButton.isSelected();
            flashButton.setSelected(false);
            // Turning flash off always clears SOS too. Turning it on leaves SOS to applySosState.
            sosButton.setSelected(false);
        }
        if (listener != null && isFirstLighting) {
            listener.onFlashToggled(flashing, isauto);
        }
    }

    private void applySosState(boolean calling) {
        if (calling) {
            sosButton.setSelected(true);
        } else {
            sosButton.setSelected(false);
        }
    }

    @Override
    public void setDisplayTime(String s) {
        timeView.setText(s);
    }

    @Override
    public void setDisplayData(String s) {
        dateView.setText(s);
    }

    @Override
    public float updateMemory() {
        // beforeRelease holds the previous figure. release is how far usage dropped since then,
        // clamped to 0 when usage rose.
        float beforeRelease = lastMemUsed;
        memoryMonitor.update(getContext());
        lastMemUsed = memoryMonitor.getUsedMemory();
        float release = beforeRelease - lastMemUsed;
        int clean = AdRefreshDelay.computeDelay((int) beforeRelease, (int) (release >= 0 ? release : 0));

        FlashLog.debug("LockerHeaderA", "updateMem: clean:" + clean + ",mLastMenUsed:" + beforeRelease);

        // Stores the previous value minus the clamped computeDelay result. Example: before 2000,
        // clean 300 and total 4000 give 1700, and 1700*100/4000 = 42.5, truncated to 42 percent.
        lastMemUsed = (int) (beforeRelease - Math.max(0, clean));
        int memUsedPer = (int) (lastMemUsed * 100f / memoryMonitor.getTotalMemory());
        if (memPercentView != null) {
            memPercentView.setText(String.format("%1$d", memUsedPer) + "%");
        }
        if (waveView != null) {
            waveView.setProgress(memUsedPer);
        }

        // Returns clean without the clamp used above, so a negative result reaches the caller
        // unchanged.
        return clean;
    }

    @Override
    public void release() {
        // Cancelling the pending flashOffTask stops a FlashOffEvent from firing after release.
        // EventBus registration is left to onStop.
        handler.removeCallbacks(flashOffTask);
        listener = null;
    }

    @Override
    public void setHeaderListener(HeaderListener l) {
        listener = l;
    }

    /**
     * Needs init first, since it uses the bound wave, buttons and container. Each button gets its
     * own background drawable, because a stateful drawable tracks the state of the one view it
     * draws.
     */
    public void setHeaderView(View headerView, int color) {
        waveView.setColorMiddleDrak(color);
        waveView.setColorMiddle(ColorUtil.adjustColor(color, 0.3f));
        flashButton.setBackgroundDrawable(createBackground(color));
        sosButton.setBackgroundDrawable(createBackground(color));
        // A null header keeps the container at wrap_content with the clock shown. Otherwise the
        // container takes the fixed locker_clock_view_height, the clock is hidden and the header
        // is appended to fill it.
        if (headerView == null) {
            FlashLog.warn("LockerHeaderA", "setHeaderView: null");
            LinearLayout.LayoutParams params = (LayoutParams) headerContainer.getLayoutParams();
            params.height = LayoutParams.WRAP_CONTENT;
            headerContainer.setLayoutParams(params);
            dateView.setVisibility(View.VISIBLE);
            timeView.setVisibility(View.VISIBLE);
        } else {
            LinearLayout.LayoutParams params = (LayoutParams) headerContainer.getLayoutParams();
            params.height = TheApplication.getAppContext().getResources().getDimensionPixelOffset(R.dimen.locker_clock_view_height);
            headerContainer.setLayoutParams(params);
            dateView.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
            headerContainer.addView(headerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
    }

    private Drawable createBackground(@ColorInt int color) {
        // Passing true makes onBoundsChange set the corner radius to half the shorter side of the
        // bounds.
        StateColorDrawable sd = new StateColorDrawable(true);
        sd.setShape(GradientDrawable.OVAL);
        int normalColor = TheApplication.getColorById(R.color.quick_gray_normal);
        // setStateColors also applies the list's default color at once, so the drawable is colored
        // before any state change.
        sd.setStateColors(ColorUtil.createColorStateList(normalColor, color, normalColor, normalColor));
        return sd;
    }

    private static class StateColorDrawable extends GradientDrawable {

        private ColorStateList stateColors;
        /**
         * Copy of the last color given to setColor, so onStateChange can skip identical updates.
         */
        private int            color;
        private boolean        round  = false;

        public StateColorDrawable(boolean radius) {
            super();
            round = radius;
        }

        public void setStateColors(ColorStateList sc) {
            this.stateColors = sc;
            setColor(sc.getDefaultColor());
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            if (round) {
                RectF rectF = new RectF(getBounds());
                // For example, bounds 48 wide and 32 high give a radius of 16.
                float size = rectF.height() > rectF.width() ? rectF.width() : rectF.height();
                setCornerRadius(size / 2);

            }
        }

        @Override
        public void setColor(int argb) {
            this.color = argb;
            super.setColor(argb);
        }

        @Override
        protected boolean onStateChange(int[] stateSet) {
            boolean change = false;
            if (stateColors != null) {
                // Falls back to 0, fully transparent, when no entry in the list matches the state.
                int newColor = stateColors.getColorForState(stateSet, 0);
                if (color != newColor) {
                    setColor(newColor);
                    change = true;
                }
            }
            // Returning true only on an actual color change tells the framework a redraw is
            // needed.
            return change;
        }

        @Override
        public boolean isStateful() {
            // Reporting stateful whenever the color list is stateful makes the view forward
            // changes such as selection to onStateChange.
            return super.isStateful() || stateColors != null && stateColors.isStateful();
        }

    }

}
