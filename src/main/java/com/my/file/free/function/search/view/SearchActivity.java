/*
 * Collects a search keyword and hands it to a result screen. Callers open it through a static
 * start method, which puts a category type, a transfer flag and position, or a compress flag into
 * the intent. onCreate wires the views in refreshList, forces the keyboard up and focuses the
 * input. A search is submitted either by the IME search action or by the action-bar back icon.
 * Both paths trim the text, reject an empty keyword with a toast, hide the keyboard, start the
 * transfer, compress or plain result screen based on the inherited fromTransfer and fromCompress
 * fields, and then finish this screen.
 */
package com.my.file.free.function.search.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.compress.CompressSearchResultActivity;
import com.my.file.free.function.transfer.activity.SearchResultTransferActivity;
import com.my.file.free.function.transfer.activity.SendBaseActivity;
import com.my.file.free.util.ToastUtils;

public class SearchActivity extends SendBaseActivity implements View.OnClickListener {

    private TextView titleView;

    private RelativeLayout searchContainer;
    private EditText searchInput;
    private ImageView clearButton;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Must follow setContentView, because refreshList looks up the views of this layout.
        refreshList();
        // Shows the keyboard on entry; hideKeyboard later switches this mode to hidden so the
        // keyboard is not forced back up.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Tapping outside the search bar closes the screen through onBackPressed, so it gets the
        // same no-animation exit.
        findViewById(R.id.other_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Adds NEW_TASK only when the context is not an Activity, because starting an activity from a
     * non-Activity context requires a task. NO_ANIMATION pairs with the empty exit transition in
     * onBackPressed.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, SearchActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("param_category_type", type);

        context.startActivity(intent);
    }

    /**
     * Uses the same launch flags as start, but sends the transfer flag and a string position
     * instead of a category type.
     */
    public static void startFromTransfer(Context context, boolean fromTransfer, String position) {
        Intent intent = new Intent(context, SearchActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("from_transfer",fromTransfer);
        intent.putExtra("from_transfer_index",position);

        context.startActivity(intent);
    }

    /**
     * Uses the same launch flags as start, but sends only the compress flag.
     */
    public static void startFromCompress(Context context, boolean fromCompress){
        Intent intent = new Intent(context, SearchActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("from_compress", fromCompress);

        context.startActivity(intent);
    }

    public void hideKeyboard() {
        // A null window token means the input is not attached to a window, so no hide request is
        // sent in that case.
        if (searchInput != null && searchInput.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) TheApplication.getInstance().
                    getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Replaces the ALWAYS_VISIBLE mode set in onCreate, so the keyboard is not shown again
        // when the window regains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onBackPressed() {
        finish();
        // The empty transitions on both sides make the exit instant, matching the NO_ANIMATION
        // launch flag.
        overridePendingTransition(R.anim.nothing, R.anim.nothing);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back icon submits the search, using the same steps as the IME search action in
            // refreshList.
            case R.id.iv_common_action_bar_back:
                if (searchInput != null) {
                    String searchKey = searchInput.getText().toString().trim();
                    if (TextUtils.isEmpty(searchKey)) {
                        ToastUtils.show(getText(R.string.toast_search_input_empty));
                    } else {
                        hideKeyboard();

                        Intent intent = new Intent();
                        intent.putExtra("search_result", searchKey);
                        intent.putExtra("from_transfer",fromTransfer);
                        intent.putExtra("from_transfer_index",fromTransferIndex);
                        // Transfer takes priority over compress: with both flags true,
                        // SearchResultTransferActivity opens. With neither flag set, the plain
                        // SearchResultActivity opens.
                        if (fromTransfer){
                            intent.setClass(this,SearchResultTransferActivity.class);
                        }else if (fromCompress) {
                            intent.setClass(this,CompressSearchResultActivity.class);
                        }else {
                            intent.setClass(this,SearchResultActivity.class);
                        }
                        startActivity(intent);
                        // Finishing here means Back from the result screen skips this input
                        // screen.
                        finish();
                    }
                }
                break;
            // One tap clears typed text; a tap on an already empty field, or one with only spaces,
            // closes the screen instead.
            case R.id.iv_action_bar_clear_input:
                if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                    finish();
                } else {
                    searchInput.setText("");
                }
                break;

        }
    }

    /**
     * Each lookup is null-checked, so a layout without one of these views only drops that feature.
     */
    private void refreshList() {

        ImageView ivBack = (ImageView) findViewById(R.id.iv_common_action_bar_back);
        if (ivBack != null) ivBack.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_fragment_search_title);
        if (titleView != null) titleView.getPaint().setAntiAlias(true);

        searchContainer = (RelativeLayout) findViewById(R.id.rl_main_action_bar_search_container);

        searchInput = (EditText) findViewById(R.id.et_action_bar_search);
        if (searchInput != null) {
            searchInput.getPaint().setAntiAlias(true);
            searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The fast-click check runs first, and only an accepted IME search action is
                    // handled here. Returning false for any other action lets the editor's default
                    // handling run.
                    if (!clickFilter.isFastClick(v.getId()) && actionId == EditorInfo.IME_ACTION_SEARCH) {
                        String searchKey = searchInput.getText().toString()
                                .trim();
                        if (TextUtils.isEmpty(searchKey)) {
                            ToastUtils
                                    .show(getText(R.string.toast_search_input_empty));
                        } else {
                            hideKeyboard();

                            Intent intent = new Intent();
                            intent.putExtra("search_result", searchKey);
                            intent.putExtra("from_transfer",fromTransfer);
                            intent.putExtra("from_transfer_index",fromTransferIndex);
                            if (fromTransfer){
                                intent.setClass(SearchActivity.this,
                                        SearchResultTransferActivity.class);
                            }else if (fromCompress) {
                                intent.setClass(SearchActivity.this,
                                        CompressSearchResultActivity.class);
                            } else {
                                intent.setClass(SearchActivity.this,
                                        SearchResultActivity.class);
                            }
                            startActivity(intent);
                            finish();
                        }
                        // The event is consumed even when the keyword is empty and only the toast
                        // is shown.
                        return true;
                    }
                    return false;
                }
            });

            // Focus goes to the input so the keyboard forced visible in onCreate types into it.
            searchInput.requestFocus();
        }

        clearButton = (ImageView) findViewById(R.id.iv_action_bar_clear_input);
        if (clearButton != null) clearButton.setOnClickListener(this);
    }
}
