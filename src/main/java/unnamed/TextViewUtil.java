/*
 * Measures the full height of a TextView's text, even when not all of it is displayed. It takes
 * the top of the line after the last one, which is the bottom of the text, and adds the compound
 * top and bottom padding. It returns 0 before the view has a layout.
 */
package unnamed;

import android.text.Layout;
import android.widget.TextView;

/**
 * 获取文本高度
 */

public class TextViewUtil {
    /**
     * 实际文本显示的高度(如果文字显示不全),参考TextView的onMeasure()
     *
     *
     * @return 实际文本高度
     */
    public static int getTextHeight(TextView tv) {
        Layout layout = tv.getLayout();
        return layout == null ? 0 : layout.getLineTop(tv.getLineCount())
                + (tv.getCompoundPaddingTop() + tv.getCompoundPaddingBottom());
    }

}
