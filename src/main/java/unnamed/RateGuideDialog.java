/*
 * Rate dialog variant showing the rate-guide layout, whose button treatment depends on the A/B
 * boost config read once during construction.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.my.file.free.R;
import com.my.file.free.TheApplication;

public class RateGuideDialog extends BaseRateDialog{
    public RateGuideDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void inflateMiddleView(ViewGroup middleView) {
        View.inflate(TheApplication.getAppContext(), R.layout.view_rate_guide_middle, middleView);
        UserJudgeConfig boostConfig = ABConfigManager.getInstance().getBoostConfig();
        // When the config exists and its user-judge flag is set, the buttons get new labels,
        // colors, weights and backgrounds; otherwise only their labels change.
        if(boostConfig != null && boostConfig.isUserJudge()) {
            setYesButton(R.string.yes);
            setNoButton(R.string.googleplay_dialog_thanks_btn);
        }else{
            setYesLabel(R.string.yes);
            setNoLabel(R.string.googleplay_dialog_thanks_btn);
        }
    }

    @Override
    public void show() {
        super.show();
    }
}
