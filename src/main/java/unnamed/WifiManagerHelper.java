/*
 * Draws the Wi-Fi check as a window over other apps and follows the presenter's calls. isBusy()
 * adds the window and posts onScanStart to the main looper. The presenter then calls one step
 * method per check to select a row in current, confirm() to mark that row as checking,
 * setEnabled() to mark it passed or failed, and one of the result methods for the verdict.
 * isEmpty() removes the window, frees the ad and calls onRetry. The ad callbacks bind an AdSlot
 * into the ad area and switch its visibility, and setFlag keeps the auto-check box in step with
 * the presenter.
 */
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.TheApplication;

/**
 * The Wi-Fi check's window, shown over other apps when a new network is joined. It lists the
 * checks the presenter runs, one row each: waiting, checking, passed or failed. Then it shows the
 * verdict, an ad if one came, and the switch for the automatic check.
 */
public class WifiManagerHelper implements WifiScanContract.WifiScanModel {
    /**
     * Parallel to ROW_NAMES: index i is the same check in both, and current indexes them. The
     * seven entries match the seven step methods.
     */
    private static final int[] ROW_IDS = {R.id.wifi_scan_step_connected, R.id.wifi_scan_step_portal,
            R.id.wifi_scan_step_internet, R.id.wifi_scan_step_security, R.id.wifi_scan_step_dns,
            R.id.wifi_scan_step_network, R.id.wifi_scan_step_encryption};
    private static final int[] ROW_NAMES = {R.string.wifi_scan_step_connected, R.string.wifi_scan_step_portal,
            R.string.wifi_scan_step_internet, R.string.wifi_scan_step_security, R.string.wifi_scan_step_dns,
            R.string.wifi_scan_step_network, R.string.wifi_scan_step_encryption};

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final WindowManager windowManager;
    /**
     * Set by setPresenter; every callback checks it for null, so the window works without one.
     */
    private WifiScanContract.WifiScanPresenter presenter;
    private View window;
    private TextView titleText;
    private TextView resultText;
    private CheckBox autoBox;
    private View closeButton;
    private ViewGroup adContainer;
    private final TextView[] rows = new TextView[ROW_IDS.length];
    /**
     * The row being checked, -1 before the first.
     */
    private int current = -1;
    private String ssid = "";
    /**
     * The auto-check state the presenter last set through setFlag; the box starts from it when the
     * window is built.
     */
    private boolean autoScan = true;
    private AdSlot ad;

    public WifiManagerHelper() {
        context = TheApplication.getAppContext();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void setPresenter(WifiScanContract.WifiScanPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Shows the window and starts the checks; false when it can't be shown or is already up.
     */
    @Override
    public boolean isBusy() {
        // When the window is already up this returns false without a second window; a caller can't
        // tell this apart from a failed show.
        if (window != null) {
            return false;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.layout_wifi_auto_scan, null);
        // Wraps its content and is centred. FLAG_NOT_TOUCH_MODAL passes touches outside it to the
        // apps below. From API 26 a window over other apps must use TYPE_APPLICATION_OVERLAY;
        // earlier versions use TYPE_PHONE.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;
        try {
            // addView throws when the window can't be added, for example without the overlay
            // permission. The view fields are only set after it succeeds.
            windowManager.addView(view, params);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
        window = view;
        titleText = (TextView) view.findViewById(R.id.wifi_scan_title);
        resultText = (TextView) view.findViewById(R.id.wifi_scan_result);
        adContainer = (ViewGroup) view.findViewById(R.id.wifi_scan_ad);
        closeButton = view.findViewById(R.id.wifi_scan_close);
        autoBox = (CheckBox) view.findViewById(R.id.wifi_scan_auto);
        for (int i = 0; i < ROW_IDS.length; i++) {
            rows[i] = (TextView) view.findViewById(ROW_IDS[i]);
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button runs the same path as an outside close, including the
                // presenter's onRetry.
                isEmpty();
            }
        });
        autoBox.setChecked(autoScan);
        autoBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A change is reported only when it differs from autoScan. autoScan changes only
                // through setFlag, so the presenter must confirm a change by calling setFlag.
                if (presenter != null && isChecked != autoScan) {
                    presenter.onConnect();
                }
            }
        });
        // Posted, so the presenter starts after isBusy has returned true. The window check skips
        // the start when the window was closed in between.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (presenter != null && window != null) {
                    presenter.onScanStart();
                }
            }
        });
        return true;
    }

    @Override
    public void addItem(String text) {
        ssid = text;
        if (titleText != null) {
            titleText.setText(context.getString(R.string.wifi_scan_title, text));
        }
    }

    /**
     * Every row back to waiting, no verdict.
     */
    @Override
    public void clearItems() {
        // Reset even without a window, so a later confirm marks nothing until a step method
        // selects a row.
        current = -1;
        if (window == null) {
            return;
        }
        for (int i = 0; i < rows.length; i++) {
            showRow(i, R.string.wifi_scan_state_waiting);
        }
        resultText.setText(R.string.wifi_scan_result_checking);
        // The close button stays hidden while checks run; dismiss shows it again.
        closeButton.setVisibility(View.GONE);
    }

    @Override
    public void finish() {
        clearItems();
    }

    // One method per check, in the order the presenter runs them; confirm then marks it running.

    @Override
    public void save() {
        // Each step method only selects a row. For example, start() sets current to 2, and
        // confirm() then shows the internet row as checking.
        current = 0;
    }

    @Override
    public void reset() {
        current = 1;
    }

    @Override
    public void start() {
        current = 2;
    }

    @Override
    public void stop() {
        current = 3;
    }

    @Override
    public void pause() {
        current = 4;
    }

    @Override
    public void resume() {
        current = 5;
    }

    @Override
    public void cancel() {
        current = 6;
    }

    @Override
    public void confirm() {
        // Before any step method, current is -1 and showRow ignores it.
        showRow(current, R.string.wifi_scan_state_checking);
    }

    /**
     * The result of the running check.
     */
    @Override
    public void setEnabled(boolean passed) {
        showRow(current, passed ? R.string.wifi_scan_state_passed : R.string.wifi_scan_state_failed);
    }

    /**
     * The network is safe.
     */
    @Override
    public void loadItems() {
        showResult(context.getString(R.string.wifi_scan_result_safe, ssid));
    }

    /**
     * A check failed.
     */
    @Override
    public void refresh() {
        showResult(context.getString(R.string.wifi_scan_result_risk, ssid));
    }

    @Override
    public void findItem(String ssid) {
        // Unlike the other verdicts, this one shows the given name instead of the stored ssid.
        showResult(context.getString(R.string.wifi_scan_result_offline, ssid));
    }

    @Override
    public void removeItem(String text) {
        showResult(context.getString(R.string.wifi_scan_result_disconnected, text));
    }

    @Override
    public void updateItem(String text) {
        showResult(context.getString(R.string.wifi_scan_result_unsafe, text));
    }

    /**
     * The checks are over: the window can be closed.
     */
    @Override
    public void dismiss() {
        if (closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the window; false when it wasn't shown.
     */
    @Override
    public boolean isEmpty() {
        if (window == null) {
            return false;
        }
        try {
            windowManager.removeView(window);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Cleared even when removeView threw, so a later isBusy can build a new window.
        window = null;
        if (ad != null) {
            AdBannerBinder.destroy(ad);
            ad = null;
        }
        if (presenter != null) {
            // Called on every close, from the close button or directly.
            presenter.onRetry();
        }
        return true;
    }

    @Override
    public void setFlag(boolean isOnlyScanned) {
        // autoScan is set before setChecked, so the box's listener sees no difference and does not
        // call onConnect back.
        autoScan = isOnlyScanned;
        if (autoBox != null) {
            autoBox.setChecked(isOnlyScanned);
        }
    }

    // ---- the ad ----

    /**
     * Ads may be shown: the ad area is kept.
     */
    @Override
    public void notifyChanged() {
        if (adContainer != null) {
            // INVISIBLE keeps the ad area's space in the layout while nothing is shown; onCreate
            // makes it visible.
            adContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCreate() {
        if (adContainer != null) {
            adContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void addRecord(AdSlot record) {
        // The three record callbacks differ only in the ad layout that bindAd inflates.
        bindAd(record, R.layout.layout_permission_alarm_ad_admob_app_install);
    }

    @Override
    public void removeRecord(AdSlot record) {
        bindAd(record, R.layout.layout_permission_alarm_ad_admob_content);
    }

    @Override
    public void updateRecord(AdSlot record) {
        bindAd(record, R.layout.layout_permission_alarm_ad);
    }

    @Override
    public void selectRecord(AdSlot record) {
        AdBannerBinder.reportShow(context, record);
    }

    /**
     * The ad is in place: its close icon hides it.
     */
    @Override
    public void onDestroy() {
        if (adContainer == null) {
            return;
        }
        // Looks up the close icon in the views bound now, so this must run after a record callback
        // has bound an ad.
        View close = adContainer.findViewById(R.id.iv_wifi_state_ad_close);
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adContainer.setVisibility(View.GONE);
                }
            });
        }
    }

    private void bindAd(AdSlot slot, int layoutId) {
        // Without a shown window the container is null, so ads that arrive before isBusy are
        // dropped.
        if (adContainer == null || slot == null) {
            return;
        }
        // Kept so that isEmpty can destroy it. A later bind replaces both the stored slot and the
        // views.
        ad = slot;
        adContainer.removeAllViews();
        View adView = LayoutInflater.from(context).inflate(layoutId, adContainer, false);
        ImageView cover = (ImageView) adView.findViewById(R.id.ad_head);
        ImageView icon = (ImageView) adView.findViewById(R.id.ad_icon);
        TextView title = (TextView) adView.findViewById(R.id.ad_info_title);
        TextView detail = (TextView) adView.findViewById(R.id.ad_info_detail);
        TextView action = (TextView) adView.findViewById(R.id.ad_action);
        AdBannerBinder.bindTitle(slot, title);
        AdBannerBinder.bindDescription(slot, detail);
        AdBannerBinder.bindCallToAction(slot, action);
        AdBannerBinder.bindIcon(context, slot, icon);
        AdBannerBinder.bindCover(context, slot, cover);
        AdBannerBinder.registerViews(context, slot, slot.getPriority(), adView.findViewById(R.id.ad_container),
                cover, icon, detail, title, action);
        adContainer.addView(adView);
        AdBannerBinder.reportImpression(slot);
    }

    private void showRow(int index, int stateId) {
        // Out-of-range indexes and a closed window are ignored, so step calls before or after the
        // window is shown are harmless.
        if (window == null || index < 0 || index >= rows.length) {
            return;
        }
        // A row reads as its check name plus its state, formatted by the wifi_scan_row string.
        rows[index].setText(context.getString(R.string.wifi_scan_row, context.getString(ROW_NAMES[index]),
                context.getString(stateId)));
    }

    private void showResult(String text) {
        if (resultText != null) {
            resultText.setText(text);
        }
    }
}
