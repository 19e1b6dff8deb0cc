/*
 * Inflates one layout once, then sets texts, images and click listeners on its views by id. Ids
 * the layout lacks are skipped.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The inflated content of a CustomDialog.
 */
public class DialogViewHelper {

    private final View contentView;

    public DialogViewHelper(Context context, int layoutResId) {
        // Inflated with no parent, so the root's layout attributes that need a parent are not
        // applied here.
        this.contentView = LayoutInflater.from(context).inflate(layoutResId, null);
    }

    public View getContentView() {
        return contentView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        // Unchecked cast: the caller's target type decides the type. For example, setText on an id
        // that belongs to a non-TextView throws ClassCastException.
        return (T) contentView.findViewById(id);
    }

    public void setText(int id, CharSequence text) {
        TextView view = getView(id);
        if (view != null) {
            view.setText(text);
        }
    }

    public void setImageResource(int id, int drawableRes) {
        ImageView view = getView(id);
        if (view != null) {
            view.setImageResource(drawableRes);
        }
    }

    public void setOnClickListener(int id, View.OnClickListener listener) {
        View view = getView(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }
}
