/*
 * TextView that remembers the string resource behind its text and reloads that string from the
 * application context every time it is attached to a window. Text set through setTextCustom with a
 * CharSequence clears the remembered id, so it is not overwritten on attach. Text set through the
 * inherited setText methods leaves the id in place, so the next attach replaces it with the
 * resource string.
 */
package com.my.file.free.function.transfer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.my.file.free.TheApplication;

public class MyFiletransfer extends TextView {
	
	private int textResId = 0;
	
	public MyFiletransfer(Context context) {
		this(context, null);
	}

	public MyFiletransfer(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			// Yields 0 when android:text is absent or holds a literal rather than a resource
			// reference.
			textResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
		}
	}

	public MyFiletransfer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			textResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
		}
	}

	/*
	 * 重载正常使用
	 */
	public final void setTextCustom(CharSequence text) {
		textResId = 0;
		super.setText(text);
	}

	public void setTextCustom(CharSequence text, BufferType type) {
		textResId = 0;
		setText(text, type);
	}
	
	/*
	 * 定制的方法,setText(int)
	 */
	public void setTextCustom(int resId) {
		// 文本资源未被赋值
		if(resId == 0){
			return;
		}
		// 解决多次赋同样值时引起组件重绘
		if(textResId == resId){
			return;
		}
		
		this.textResId = resId;
		Context app = TheApplication.getApp();
		// The string is loaded from the application context, not the view's own context.
		String textFormat = app.getString(textResId);
		super.setText(textFormat);
	}
	
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (textResId != 0) {
			Context app = TheApplication.getApp();
			String textFormat = app.getString(textResId);
			super.setText(textFormat);
		}
	}
	
}
