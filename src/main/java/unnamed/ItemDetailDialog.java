/*
 * A detail dialog with a title, up to three message lines and two buttons, inflated from
 * dialog_item_detail. The constructor inflates and wires the views, so the setters can be called
 * straight after construction and before showing. The view button reports onConfirm(true) to a
 * TrashIgnoreDialog.ConfirmListener and then dismisses; cancel only dismisses.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.ui.dialog.BaseDialog;

public class ItemDetailDialog extends BaseDialog {

    private Context context;
    private TextView titleView ,message1View,message2View,message3View,cancelButton,viewButton;
    private TrashIgnoreDialog.ConfirmListener listener;

    public ItemDetailDialog(Activity activity, boolean premium) {
        super(activity, premium);

        // The application context, not the activity, is kept and used for inflation.
        context = activity.getApplicationContext();
        initViews();

    }

    private void initViews() {
        View root = View.inflate(context, R.layout.dialog_item_detail, null);
        setContentView(root);

        titleView = (TextView) root.findViewById(R.id.dialog_item_detail_title);
        message1View = (TextView) root.findViewById(R.id.dialog_item_detail_message1);

        message2View = (TextView) root.findViewById(R.id.dialog_item_detail_message2);
        message3View = (TextView) root.findViewById(R.id.dialog_item_detail_message3);

        cancelButton = (TextView) root.findViewById(R.id.dialog_item_detail_btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        viewButton = (TextView) root.findViewById(R.id.dialog_item_detail_btn_view);
        viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; without one the button only closes the dialog.
                if (listener != null) {
                    listener.onConfirm(true);
                }
                dismiss();
            }
        });
    }

    /**
     * Empty or null text hides the title. This setter never sets visibility back to VISIBLE, so a
     * view hidden once stays hidden after later calls with text.
     */
    public void setTitleText(String title){
        if(titleView != null){
            if(!TextUtils.isEmpty(title)){
                titleView.setText(title);
            }else {
                titleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The three message setters follow the same rule as setTitleText, each for its own line.
     */
    public void setFirstMessage(String message){
        if(message1View != null){
            if(!TextUtils.isEmpty(message)){
                message1View.setText(message);
            }else {
                message1View.setVisibility(View.GONE);
            }
        }
    }

    public void setSecondMessage(String message){
        if(message2View != null){
            if(!TextUtils.isEmpty(message)){
                message2View.setText(message);
            }else {
                message2View.setVisibility(View.GONE);
            }
        }
    }

    public void setThirdMessage(String message){
        if(message3View != null){
            if(!TextUtils.isEmpty(message)){
                message3View.setText(message);
            }else {
                message3View.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Takes a string resource id, not literal text.
     */
    public void setViewButtonText(int res){
        if(viewButton != null)
        viewButton.setText(res);

    }

    /**
     * Replaces any earlier listener; passing null makes the view button a plain close.
     */
    public void setListener(TrashIgnoreDialog.ConfirmListener listener) {
        this.listener = listener;
    }
}
