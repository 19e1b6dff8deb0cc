/*
 * Same dialog layout pattern as ItemDetailDialog, but inflated from dialog_sub_item_detail. Its
 * setters switch visibility both ways, so a line hidden by empty text reappears when it later
 * receives text. The views exist as soon as the constructor returns. The view button reports
 * onConfirm(true) to the shared TrashIgnoreDialog.ConfirmListener before dismissing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.ui.dialog.BaseDialog;

public class SubItemDetailDialog extends BaseDialog {

    private Context context;
    private TextView titleView,message1View,message2View,message3View,cancelButton,viewButton;
    private TrashIgnoreDialog.ConfirmListener listener;

    public SubItemDetailDialog(Activity activity, boolean premium) {
        super(activity, premium);

        // The application context is used for inflation, so the dialog's views are not inflated
        // with the activity theme context.
        context = activity.getApplicationContext();
        initViews();
    }

    private void initViews() {
        View root = View.inflate(context, R.layout.dialog_sub_item_detail, null);
        setContentView(root);

        titleView = (TextView) root.findViewById(R.id.dialog_sub_item_detail_title);
        message1View = (TextView) root.findViewById(R.id.dialog_sub_item_detail_message1);

        message2View = (TextView) root.findViewById(R.id.dialog_sub_item_detail_message2);
        message3View = (TextView) root.findViewById(R.id.dialog_sub_item_detail_message3);

        cancelButton = (TextView) root.findViewById(R.id.dialog_sub_item_detail_btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        viewButton = (TextView) root.findViewById(R.id.dialog_sub_item_detail_btn_view);
        viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(true);
                }
                dismiss();
            }
        });
    }

    /**
     * Visibility is set on every call before the text, so one instance can be refilled with
     * different content and shown again.
     */
    public void setTitleText(String title){
        if(titleView != null){
            if(!TextUtils.isEmpty(title)){
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            }else {
                titleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Accepts a CharSequence, so spans in styled text are kept; the other message setters take a
     * plain String.
     */
    public void setFirstMessage(CharSequence message){
        if(message1View != null){
            if(!TextUtils.isEmpty(message)){
                message1View.setVisibility(View.VISIBLE);
                message1View.setText(message);
            }else {
                message1View.setVisibility(View.GONE);
            }
        }
    }

    public void setSecondMessage(String message) {
        // Logs each value at error level, including null.
        Log.e("Message", "message2 = " + message);
        if (message2View != null) {
            if (!TextUtils.isEmpty(message)) {
                message2View.setVisibility(View.VISIBLE);
                message2View.setText(message);
            } else {
                message2View.setVisibility(View.GONE);
            }
        }
    }

    public void setThirdMessage(String message){
        if(message3View != null){
            if(!TextUtils.isEmpty(message)){
                message3View.setVisibility(View.VISIBLE);
                message3View.setText(message);
            }else {
                message3View.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Takes a string resource id; the null check covers a layout without this view.
     */
    public void setViewButtonText(int res){
        if(viewButton != null)
            viewButton.setText(res);

    }

    /**
     * Replaces any earlier listener; null leaves the view button as a plain close.
     */
    public void setListener(TrashIgnoreDialog.ConfirmListener listener) {
        this.listener = listener;
    }
}
