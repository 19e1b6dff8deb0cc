/*
 * Rate dialog variant that adds the feedback layout to the shared middle container and labels the
 * buttons with yes and the thanks text, leaving sizing and listener dispatch to BaseRateDialog.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.my.file.free.R;
import com.my.file.free.TheApplication;

public class FeedbackRateDialog extends BaseRateDialog{
    public FeedbackRateDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void inflateMiddleView(ViewGroup middleView) {
        View.inflate(TheApplication.getAppContext(), R.layout.view_feedback_middle, middleView);

        setYesLabel(R.string.yes);
        setNoLabel(R.string.googleplay_dialog_thanks_btn);
    }

    @Override
    public void show() {
        super.show();
    }
}
