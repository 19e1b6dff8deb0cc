/*
 * A full-screen white lock view that asks for a pattern and reports events to one
 * LockPatternListener. The back button, the title and a released back key all report a reset, the
 * forget link reports its click, and a finished pattern is passed on with a null second argument.
 * The settings icon shows an overlay dialog, which a tap on it hides. On attach the view creates a
 * Handler and registers a home watcher that reports a lock failure; on detach it drops pending
 * callbacks and unregisters, so the delayed clear after a wrong pattern only runs while the view
 * is attached.
 */
package com.my.file.free.function.applock.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.receiver.HomeWatcherReceiver;

import java.util.List;

/**
 * 内部锁屏悬浮窗
 */
public class FloatInnerAppLockerView extends RelativeLayout {

	private View rootView;
	private ImageView backButton;
	private TextView titleView;
	private TextView forgetButton;
	private ImageView settingButton;
	private PatternView patternView;
	private View dialogView;
	private HomeWatcherReceiver homeWatcher;
	private Handler handler;
	/**
	 * Time a wrong pattern stays shown before resetRunnable clears it: 1000 ms.
	 */
	private final long delayMillis = 1000;
    /**
     * Every callback checks this for null, so events are dropped until
     * setIFloatAppLockerViewEvtListener is called.
     */
    private LockPatternListener listener;
	public FloatInnerAppLockerView(Context context) {
		super(context);

		rootView = LayoutInflater.from(context)
				.inflate(R.layout.view_applock_inner_float_layout, this);

		backButton = (ImageView) rootView
				.findViewById(R.id.common_applock_bar_layout_back);

		titleView = (TextView) rootView
				.findViewById(R.id.common_applock_bar_layout_title);

		settingButton = (ImageView) rootView
				.findViewById(R.id.common_applock_bar_layout_setting);

		titleView.setText(R.string.app_name);
		settingButton.setVisibility(View.VISIBLE);
		settingButton.setImageResource(R.drawable.ic_applock_setting2);

		patternView = (PatternView) rootView
				.findViewById(R.id.view_applock_inner_float_layout_patternview);

		forgetButton = (TextView) rootView
				.findViewById(R.id.view_applock_inner_float_layout_forget_psd);

		dialogView = rootView
				.findViewById(R.id.view_applock_inner_float_layout_dialog);

		setBackgroundColor(Color.WHITE);

		setupListeners();

		// Created here but registered only in onAttachedToWindow, so home presses are seen only
		// while the view is attached.
		homeWatcher = new HomeWatcherReceiver();
	}

	private void setupListeners() {
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onLockReset();
				}
			}
		});

		titleView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onLockReset();
				}
			}
		});

		forgetButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onForgetClick(v);
				}
			}
		});

		settingButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogView.setVisibility(View.VISIBLE);
			}
		});

		dialogView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogView.setVisibility(View.GONE);
			}
		});

		patternView.setOnPatternListener(new PatternView.PatternListener() {

			// Starting a new pattern cancels a pending delayed clear, so the clear after a wrong
			// attempt does not wipe the new drawing.
			@Override
			public void onPatternStart() {
				cancelReset();
			}

			@Override
			public void onPatternCleared() {
			}

			@Override
			public void onPatternCellAdded(List<PatternView.Cell> pattern) {
			}

			@Override
			public void onPatternDetected(List<PatternView.Cell> pattern) {
				if (listener != null) {
					listener.onPatternComplete(pattern, null);
				}
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A new Handler on each attach; showWrongPattern schedules nothing while handler is null.
		handler = new Handler();
		homeWatcher.setListener(new HomeWatcherReceiver.HomeWatcherListener() {
			@Override
			public void onHomePressed() {
				if (listener != null) {
					listener.onLockFailed();
				}
			}
		});
		// The registered check keeps a repeated attach from registering the same receiver twice.
		if (!homeWatcher.isRegistered()) {
			homeWatcher.register(getContext(), new IntentFilter(
					Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removes every pending message, including a scheduled resetRunnable, and nulls the
		// handler so later showWrongPattern calls schedule nothing.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (homeWatcher.isRegistered()) {
			homeWatcher.unregister(getContext());
		}
	}

	public void setIFloatAppLockerViewEvtListener(LockPatternListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean dispatched = false;
		// A released back key goes to the listener, is not passed on, and the method returns false
		// for it. The back key's press, like every other event, goes through normal dispatch.
		if (event.getAction() == KeyEvent.ACTION_UP
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (listener != null) {
				listener.onLockReset();
			}
		} else {
			dispatched = super.dispatchKeyEvent(event);
		}
		return dispatched;
	}

    /**
     * Clears the drawing, restores the Correct display mode and hides the settings dialog.
     */
    public void resetPattern() {
        if (patternView != null) {
            patternView.clearPattern();
            patternView.setDisplayMode(PatternView.DisplayMode.Correct);
        }
        if (dialogView != null) {
            dialogView.setVisibility(View.GONE);
        }
    }

    public void showWrongPattern() {
        if (patternView != null) {
            patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
        }
        if (handler != null) {
            handler.postDelayed(resetRunnable,delayMillis);
        }
    }

	/**
	 * Only calls clearPattern; unlike resetPattern, it does not set the display mode back to
	 * Correct.
	 */
	private Runnable resetRunnable = new Runnable() {
		@Override
		public void run() {
			if (patternView != null) {
				patternView.clearPattern();
			}
		}
	};

	private void cancelReset() {
		if (handler != null) {
			handler.removeCallbacks(resetRunnable);
		}
	}

	/**
	 * Returns true only if it hid a visible dialog, and false when the dialog is already hidden or
	 * absent.
	 */
	public boolean dismissDialog() {
		if (dialogView != null && dialogView.getVisibility() == View.VISIBLE) {
			dialogView.setVisibility(View.GONE);
			return true;
		} else {
			return false;
		}
	}

}
