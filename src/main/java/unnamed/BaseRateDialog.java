/*
 * Builds a two-button rating dialog whose middle area a subclass fills. The dialog is sized to the
 * screen width minus a margin, and button taps and the back key go to one RateDialogListener. The
 * constructor inflates the shared layout and calls inflateMiddleView, where a subclass adds
 * content and relabels or restyles the buttons. Taps pass through a ClickThrottle keyed by view
 * id, and nothing is reported until setListener has been called.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.StringRes;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.ui.dialog.BaseDialog;
import com.my.file.free.util.ClickThrottle;

public abstract class BaseRateDialog extends BaseDialog implements View.OnClickListener{

    private TextView noButton;
    private TextView yesButton;
    protected RateDialogListener listener;
    protected ClickThrottle clickGuard = new ClickThrottle();

    public BaseRateDialog(Activity activity) {
        super(activity, false);
        // initViews runs inside this constructor, so a subclass's inflateMiddleView executes
        // before that subclass's own field initializers and constructor body, and must not rely on
        // its own fields.
        initViews();

        // 34dp in pixels is removed from each side, so on a 1080px-wide screen at density 3 the
        // padding is 102px and the width is 1080 - 204 = 876px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34, getContext().getResources().getDisplayMetrics());
        int width = getContext().getResources().getDisplayMetrics().widthPixels - padding * 2;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setSize(width, height);
    }

    private void initViews() {
        View content = View.inflate(TheApplication.getAppContext(), R.layout.rate_dialog, null);
        ViewGroup middleView = (ViewGroup) content.findViewById(R.id.rate_dialog_middle);
        yesButton = (TextView) content.findViewById(R.id.rate_dialog_yes);
        noButton = (TextView) content.findViewById(R.id.rate_dialog_no);

        // The buttons are looked up before this call, so label and style helpers called by a
        // subclass here find them non-null.
        inflateMiddleView(middleView);

        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);

        setContentView(content);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The dialog's own back handling runs first, and the listener is told afterwards only if
        // one is set.
        if(listener != null) {
            listener.onBack();
        }
    }

    protected abstract void inflateMiddleView(ViewGroup middleView);

    @Override
    public void onClick(View v) {

        // A throttled tap is dropped before the listener check, keyed by the clicked view's id.
        if(clickGuard.isThrottled(v.getId())){
            return;
        }

        if(listener != null){

            // Views are matched by identity against the two buttons found in initViews, and any
            // other view is ignored.
            if(v == yesButton){
                listener.onYes();
            }else if(v == noButton){
                listener.onNo();
            }
        }
    }

    protected void setYesButton(@StringRes int stringRes){
        if(yesButton != null){
            yesButton.setText(stringRes);
            yesButton.setTextColor(Color.parseColor("#999999"));
            // Assumes the button's parent is a LinearLayout. Weights 1 here and 1.5 in setNoButton
            // split the row 40/60 when these are its only weighted children.
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) yesButton.getLayoutParams();
            p.weight = 1;
            yesButton.setBackgroundResource(R.drawable.bg_rate_dialog_btn_no);
            yesButton.setLayoutParams(p);
        }
    }

    protected void setNoButton(@StringRes int stringRes){
        if(noButton != null){
            noButton.setText(stringRes);
            noButton.setTextColor(Color.WHITE);
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) noButton.getLayoutParams();
            p.weight = 1.5f;
            noButton.setBackgroundResource(R.drawable.bg_rate_dialog_btn_yes);
            noButton.setLayoutParams(p);
        }
    }

    protected void setYesLabel(@StringRes int stringRes) {
        if(yesButton != null){
            yesButton.setText(stringRes);
        }
    }

    protected void setNoLabel(@StringRes int stringRes) {
        if(noButton != null){
            noButton.setText(stringRes);
        }
    }

    public void setListener(RateDialogListener listener){
        this.listener = listener;
    }

    public interface RateDialogListener{
        void onYes();
        void onNo();
        void onBack();
    }
}
