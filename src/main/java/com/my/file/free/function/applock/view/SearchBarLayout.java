/*
 * Builds its own three children in code: a text field that takes the spare width, a close icon and
 * a search icon, with both icons 40 dp square. The opened flag controls which children show and
 * gates every callback. openSearch and closeSearch therefore do nothing when the bar is already in
 * that state, and text changes while closed are never reported.
 */
package com.my.file.free.function.applock.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Search field for the app lists. Closed it shows only a search icon; open it shows the text field
 * and a close icon, and each text change is reported through onSearch.
 */
public class SearchBarLayout extends LinearLayout {

    public interface OnSearchActionListener {
        void onSearch(Editable s);

        void onSearchClosed();

        void onSearchOpened();
    }

    private final ImageView searchIcon;
    private final EditText input;
    private final ImageView closeIcon;
    private OnSearchActionListener listener;
    private boolean opened;

    public SearchBarLayout(Context context) {
        this(context, null);
    }

    public SearchBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        // 40 dp converted to pixels; at density 2.0 this is 80.
        int size = (int) (40 * getResources().getDisplayMetrics().density);

        input = new EditText(context);
        input.setSingleLine(true);
        input.setHint(android.R.string.search_go);
        input.setVisibility(GONE);
        // A width of 0 with weight 1 lets the field take all the space the icons leave.
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        closeIcon = new ImageView(context);
        closeIcon.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeIcon.setVisibility(GONE);
        addView(closeIcon, new LayoutParams(size, size));

        searchIcon = new ImageView(context);
        searchIcon.setImageResource(android.R.drawable.ic_menu_search);
        addView(searchIcon, new LayoutParams(size, size));

        searchIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
        closeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only changes made while the bar is open are forwarded. The clearing done in
                // closeSearch happens after opened is already false, so it is not reported as a
                // search.
                if (opened && listener != null) {
                    listener.onSearch(s);
                }
            }
        });
    }

    public void setOnSearchActionLisenter(OnSearchActionListener listener) {
        this.listener = listener;
    }

    public void openSearch() {
        if (opened) {
            return;
        }
        opened = true;
        // Makes the bar itself visible as well, in case it was hidden as a whole.
        setVisibility(VISIBLE);
        searchIcon.setVisibility(GONE);
        input.setVisibility(VISIBLE);
        closeIcon.setVisibility(VISIBLE);
        // Focus moves to the field; no keyboard is requested here.
        input.requestFocus();
        if (listener != null) {
            listener.onSearchOpened();
        }
    }

    /**
     * Returns true when a search was open and is now closed, false when none was open.
     */
    public boolean closeSearch() {
        if (!opened) {
            return false;
        }
        opened = false;
        // Empties the field so the next open starts with no query.
        input.setText("");
        input.setVisibility(GONE);
        closeIcon.setVisibility(GONE);
        searchIcon.setVisibility(VISIBLE);
        hideKeyboard();
        if (listener != null) {
            listener.onSearchClosed();
        }
        return true;
    }

    /**
     * Hides the keyboard through the field's window token without changing whether the search is
     * open.
     */
    public void hideSoftInput(Activity activity) {
        hideKeyboard();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null manager is skipped, leaving the keyboard as it is.
        if (imm != null) {
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }
}
