/*
 * Shows a drop-down list of string-array entries under an anchor TextView and copies the tapped
 * entry's text into the anchor. The constructor loads the array and shows entry 0. The first
 * show() builds a vertical LinearLayout with one TextView per entry and wraps it in a focusable
 * PopupWindow, and later calls reuse both. Each row carries its index as a tag, so onClick can
 * record selectedIndex, notify the listener and dismiss. Subclasses adjust rows, row and popup
 * layout params through hooks that run only while these objects are first built, while
 * getPopupOffset is asked on every show.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.ArrayRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.util.BitmapDisplayUtils;

/** 应用选择popupWindow */

public class AppSelectPopup implements View.OnClickListener {
	
	private int selectedIndex; //记录选中index
	
	
	private TextView anchorView;//锚
	
	private PopupWindow popupWindow;
	private LinearLayout container;
	private final int popupWidth = 230;
	private TextView[] itemViews;
	
	private PopupWindow.OnDismissListener dismissListener; //隐藏、消失事件
	private OnItemSelectedListener selectListener;//选择事件
	
	private String[] items; //数据
	
	/**
	 * 初始化默认设置
	 */
	public AppSelectPopup(TextView anchorView, @ArrayRes int items) {
		this.anchorView = anchorView;
		// The array must hold at least one entry, since items[0] is read right below.
		this.items = anchorView.getContext().getResources().getStringArray(items);
		itemViews = new TextView[this.items.length];
		this.anchorView.setText(this.items[0]);//第一个
		selectedIndex = 0;
	}
	
	/**
	 * 可重写回调实现
	 */
	public void onItemViewCreated(TextView view) {
		
	}
	
	public void onItemLayoutParams(LinearLayout.LayoutParams params) {
		
	}
	
	public void onContainerLayoutParams(ViewGroup.LayoutParams params) {
		
	}
	
	/**
	 * A negative value, as here, makes show() centre the popup under the anchor; a non-negative
	 * pixel value from a subclass is still halved by show() before use.
	 */
	public int getPopupOffset() {
		return -1;
	}
	
	private void buildContainer(View view) {
		// Rows are built only once, on the first call with a non-null view; later shows reuse the
		// same container and TextViews.
		if (view == null || container != null) {
			return;
		}
		
		Context context = view.getContext();
		float rowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, context.getResources().getDisplayMetrics());//40dp
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels - BitmapDisplayUtils.dpToPx(12.0F);
		
		container = new LinearLayout(context);//container啦
		container.setBackgroundResource(R.drawable.bg_popup_window);
		container.setOrientation(LinearLayout.VERTICAL);
		
		String label;
		TextView textView;
		if (items != null) {
			for (int i = 0, len = itemViews.length; i < len; i++) {
				label = items[i];
				// ----------------------->TextView
				textView = new TextView(context);
				textView.setOnClickListener(this);
				textView.setText(label);
				textView.setTextSize(14f);
				textView.setTextColor(0xb2000000);
				textView.setGravity(Gravity.CENTER);
				textView.setBackgroundResource(R.drawable.common_item_selector);
				// The tag is the row's position in items, which onClick reads back as
				// selectedIndex.
				textView.setTag(i);
				// ----------------------->确定textView的值
				onItemViewCreated(textView);
				// ----------------------->布局参数设置。默认宽度、高度
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) rowHeight);
				//-------------------------#布局参数回调............
				onItemLayoutParams(layoutParams);
				// ----------------------->
				itemViews[i] = textView;
				container.addView(textView, layoutParams);
			}
		}
	}
	
	/**
	 * 点击处理方式。
	 */
	@Override
	public final void onClick(View v) {
		// The anchor text and selectedIndex are set before the listener runs, so a listener can
		// read getSelectedIndex() and see the new value.
		if (anchorView != null && (v instanceof TextView)) {
			anchorView.setText(((TextView) v).getText());
			selectedIndex = (Integer) v.getTag();
			if (selectListener != null) {
				selectListener.onItemSelected(selectedIndex);
			}
			popupWindow.dismiss();
		}
	}
	
	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}
	
	public void show(View v) {
		// ---->
		buildContainer(v);
		
		// ---->
		if (popupWindow == null) {
			ViewGroup.LayoutParams params;
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//width,height
			onContainerLayoutParams(params); //回调继续设置params
			// ----------------------->实例化
			popupWindow = new PopupWindow(container, params.width, params.height, true);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);//开启其他事件
			// A non-null background drawable is set so that, on the platform's PopupWindow,
			// touches outside the popup dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable(v.getResources(), (Bitmap) null));
			popupWindow.setOnDismissListener(dismissListener);
		}
		//#回调 popView相对于锚对象的偏移
		int popupOffset = getPopupOffset();
		if(popupOffset < 0) {
			// Example: an anchor 300 px wide and a container 200 px wide give 100, halved below to
			// 50 px, which centres the popup under the anchor.
			popupOffset = v.getWidth() - this.container.getWidth();//偏移 = 锚的宽度 - 容器的宽度
		}
		
		popupWindow.showAsDropDown(v, popupOffset / 2, 0);//1/2
	}
	
	/**
	 * 结束回调
	 */
	public void setOnDismissListener(PopupWindow.OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
		// An already created popup gets the listener now; otherwise show() passes the stored
		// listener when it creates the popup.
		if (popupWindow != null) {
			popupWindow.setOnDismissListener(this.dismissListener);
		}
	}
	
	/**
	 * @param selectListener the selectListener to set
	 */
	public void setOnItemSelectedListener(OnItemSelectedListener selectListener) {
		this.selectListener = selectListener;
	}
	
	/**
	 * @return the selectedIndex
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Only the stored index changes; the anchor keeps whatever text it shows.
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	/**
	 * 条目切换事件
	 */
	static public interface OnItemSelectedListener {
		void onItemSelected(int index);
	}
}
