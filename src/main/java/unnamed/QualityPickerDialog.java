/*
 * Builds a dialog offering three image quality choices, 100, 75 and 25. Each choice is saved under
 * compress_quality through PreferenceCache, and then the dialog closes. Tapping the rl view closes
 * it without saving. The constructor runs the setup at once, stretching the window to the display
 * width and sizing the content panel from the screen size.
 */
package unnamed;

import android.app.Activity;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.ui.dialog.BaseDialog;
import com.my.file.free.util.ScreenUtils;

public class QualityPickerDialog extends BaseDialog {
	private Activity activity;
	public QualityPickerDialog(Activity activity) {
		super(activity);
		this.activity=activity;
		// initView needs activity already assigned, because the option listeners read it.
		initView();
	}

	private void initView(){
		View view = View.inflate(TheApplication.getContext(), R.layout.dialog_select, null);
		setContentView(view);
		view.findViewById(R.id.rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		//Activity访问Activity对象 要先拿到Activity的getWindow()和getWindowManager()
		//再通过getWindowManager()的getDefaultDisplay()获取到屏幕Display对象
		Display d = this.getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p1 = this.getWindow().getAttributes();
		// The window width is set to the full display width so the dialog spans the screen.
		p1.width  = d.getWidth();
		this.getWindow().setAttributes(p1);

		// 宽高自适应
		LinearLayout ll_parent=(LinearLayout)view.findViewById(R.id.ll_parent);;
		int width = ScreenUtils.getScreenWidth();
		int height = ScreenUtils.getScreenHeight();

		// Falls back to 1080 by 1920 when ScreenUtils reports a non-positive size.
		if (width <= 0 || height <= 0) {
			width = 1080;
			height = 1920;
		}

		// 计算高度缩放的基准值
		int newWidth = width;

		float r = 	0.340625F;

		// Panel height is a fixed share of screen height; for example, the 1920 fallback gives
		// (int)(1920 × 0.340625) = 654 px, with the width left at the full 1080.
		int newHeight = (int) ((height) * (r));

		RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) ll_parent.getLayoutParams();
		ll_parent.setLayoutParams(l);
		// The params object is edited in place and set again afterwards so that the new height and
		// width take effect.
		l.height = newHeight;
		l.width = newWidth;
		ll_parent.setLayoutParams(l);

		//适配完毕！

		view.findViewById(R.id.tv_100).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All three options write this same key, so the last choice made replaces any
				// earlier one.
				PreferenceCache.getInstance(activity).putInt("compress_quality",100);
				dismiss();
			}
		});
		view.findViewById(R.id.tv_75).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferenceCache.getInstance(activity).putInt("compress_quality",75);
				dismiss();
			}
		});
		view.findViewById(R.id.tv_25).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferenceCache.getInstance(activity).putInt("compress_quality",25);
				dismiss();
			}
		});

	}
}
