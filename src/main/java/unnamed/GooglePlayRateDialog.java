/*
 * Rate dialog variant that adds the Google Play prompt layout to the shared middle container and
 * labels the buttons with go and the thanks text, leaving sizing and dispatch to BaseRateDialog.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.my.file.free.R;
import com.my.file.free.TheApplication;

public class GooglePlayRateDialog extends BaseRateDialog{

    public GooglePlayRateDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void inflateMiddleView(ViewGroup middleView) {
        View.inflate(TheApplication.getAppContext(), R.layout.view_to_gp_middle, middleView);

        setYesLabel(R.string.common_go);
        setNoLabel(R.string.googleplay_dialog_thanks_btn);
    }

    @Override
    public void show() {
        super.show();
    }
}
