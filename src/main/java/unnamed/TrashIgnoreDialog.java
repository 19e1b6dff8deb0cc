/*
 * Confirmation dialog that shows an item's icon and puts its name into the will_not_be_scanned
 * text. Confirm reports onConfirm(true) to the listener and dismisses; cancel only dismisses. Its
 * ConfirmListener interface is also the listener type used by the item detail dialogs.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.ui.dialog.BaseDialog;
import com.my.file.free.util.imageloader.ImageLoader2;

/**
 * 该文件被忽略
 */
public class TrashIgnoreDialog extends BaseDialog {

    private Context context;

    private ImageView iconView;
    private TextView nameView;
    private View cancelButton;
    private View confirmButton;

    private ConfirmListener listener;

    public TrashIgnoreDialog(Activity activity, boolean premium) {
        super(activity, premium);

        // The application context is used to inflate the layout and to format the name string.
        context = activity.getApplicationContext();
        initViews();
    }

    private void initViews() {
        View root = View.inflate(context, R.layout.dialog_trash_ignore, null);
        setContentView(root);

        iconView = (ImageView) root.findViewById(R.id.dialog_trash_ignore_icon);
        nameView = (TextView) root.findViewById(R.id.dialog_trash_ignore_name);

        cancelButton = root.findViewById(R.id.dialog_trash_ignore_cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirmButton = root.findViewById(R.id.dialog_trash_ignore_confirm_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; without one, confirm only closes the dialog.
                if (listener != null) {
                    listener.onConfirm(true);
                }
                dismiss();
            }
        });
    }

    /**
     * Loading is handed to ImageLoader2 with the icon view as the target.
     */
    public void setIconUrl(String url) {
        if (iconView != null) {
            ImageLoader2.getInstance().displayImage(url, iconView);
        }
    }

    public void setIconResource(int res) {
        if (iconView != null) {
            iconView.setImageResource(res);
        }
    }

    /**
     * The name fills the format argument of the string resource, and the result is parsed as HTML,
     * so markup in the resource styles the shown text.
     */
    public void setName(String name) {
        if (nameView != null) {
            String origin = context.getString(R.string.will_not_be_scanned, name);
            Spanned value = Html.fromHtml(origin);
            nameView.setText(value);
        }
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public interface ConfirmListener {
        /**
         * Every dialog here passes true.
         */
        void onConfirm(boolean ignore);
    }
}
