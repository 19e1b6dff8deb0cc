/*
 * A dialog that presents a smart-charge option with an on/off switch and an OK button. The switch
 * state is kept in PreferenceCache under "key_smart_charge_enable", defaulting to false, and the
 * image view's selected state mirrors it. Showing, toggling and closing the dialog each report an
 * event to StatisticsReporter, with "1" and "2" standing for yes and no.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.ui.dialog.ContentDialog;

public class SmartChargeDialog extends ContentDialog {
    private ImageView switchView;
    private TextView okButton;
    /**
     * Set by the OK button and cleared on each show, so the exit report tells whether this showing
     * was closed through OK.
     */
    private boolean confirmed = false;

    public SmartChargeDialog(Activity activity){
        super(activity,true);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_introduce_charge,null);
        okButton = (TextView) contentView.findViewById(R.id.dialog_introduce_charge_ok);
        switchView = (ImageView) contentView.findViewById(R.id.dialog_introduce_charge_iv);
        setContentView(contentView);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before dismiss, which leads to the window detaching and the exit report.
                confirmed = true;
                dismiss();
            }
        });

        switchView.setSelected(PreferenceCache.getInstance(TheApplication.getAppContext()).getBoolean("key_smart_charge_enable",false));
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the stored value rather than the view's state. It then writes back the
                // flipped value and makes the view and the toast match it.
                boolean charge = PreferenceCache.getInstance(TheApplication.getAppContext()).getBoolean("key_smart_charge_enable",false);
                charge = !charge;
                StatisticsReporter.reportStatisticsFields
                        (
                                "c000_smart_switch",
                                "",
                                charge ? String.valueOf(1)
                                       :String.valueOf(2)
                        );
                PreferenceCache.getInstance(TheApplication.getAppContext()).putBoolean("key_smart_charge_enable",charge);
                v.setSelected(charge);
                if(charge){
                    Toast.makeText(activity,R.string.toast_smart_charge_switch_enable,Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(activity,R.string.toast_smart_charge_switch_disable,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void show() {
        confirmed = false;
        super.show();
        StatisticsReporter.reportStatisticsFields(new String[]{"f000_smart_window"});
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Any way of closing other than OK reports "2".
        StatisticsReporter.reportStatisticsFields("c000_smart_exit",
                confirmed ? String.valueOf(1) : String.valueOf(2));
    }
}
