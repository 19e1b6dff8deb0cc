/*
 * Dialog that asks for a folder name and creates it under a given parent path. The confirm handler
 * checks for empty input, then a character blacklist, then an existing item of that name, and
 * shows an error in place of the title for each failure. Only a passing name reaches
 * FileUtils.makeDirs and the listener. Every confirm tap reports a statistics event, and the
 * cancel button and the back key report an exit event with different tab values. The dialog never
 * dismisses itself, so closing it after create or cancel is up to the listener.
 */
package com.my.file.free.ui.dialog;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.util.FileUtils;

import java.io.File;

import unnamed.StatisticsBean;
import unnamed.StatisticsReporter;

public class CreateFolderDialog extends ContentDialog {

    /**
     * Title and error tip share one slot: each error hides the title and shows the tip, and
     * nothing here brings the title back.
     */
    private TextView titleView;
    private TextView errorTipsView;
    private EditText inputView;

    public CreateFolderDialog(final Activity activity, final String parentPath, final CreateFolderListener listener) {
        super(activity, true);

        View view = View.inflate(activity, R.layout.dialog_create_folder, null);
        titleView = (TextView) view.findViewById(R.id.tv_create_folder_title);
        if (titleView != null) {
            titleView.getPaint().setAntiAlias(true);
        }

        errorTipsView = (TextView) view.findViewById(R.id.tv_create_folder_error_tips);
        if (errorTipsView != null) {
            errorTipsView.getPaint().setAntiAlias(true);
        }

        inputView = (EditText) view.findViewById(R.id.et_create_folder_input);
        
        TextView confirmBtn = (TextView) view.findViewById(R.id.tv_create_folder_confirm);
        if (null != confirmBtn) {
            confirmBtn.getPaint().setAntiAlias(true);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If the input view is missing from the layout, the tap only reports the
                    // statistics event.
                    if (null != inputView) {
                        String input = inputView.getText().toString();
                        if (TextUtils.isEmpty(input)) {
                            if (null != titleView) {
                                titleView.setVisibility(View.GONE);
                            }
                            if (null != errorTipsView) {
                                errorTipsView.setVisibility(View.VISIBLE);
                                errorTipsView.setText(R.string.dialog_create_folder_empty_input);
                            }
                        } else {
                            // 输入内容匹配不包括~!@#$%^&*+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{\}【】‘；：”“’。，、？
                            String regex = "^[^~!@#$%^&*+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{\\}【】‘；：”“’。，、？]{1,}";
                            // matches() needs the whole input to match, so the name passes only if
                            // every character is outside the bracketed set; for example "docs"
                            // passes while "a/b" fails.
                            if (input.matches(regex)) {
                                // With an empty parent path nothing is created and no callback
                                // fires.
                                if (!TextUtils.isEmpty(parentPath)) {
                                    File file = new File(parentPath + File.separator + input);
                                    // Any existing file or folder with this name blocks creation
                                    // and shows the duplicate-name tip.
                                    if (file.exists()) {
                                        if (null != titleView) {
                                            titleView.setVisibility(View.GONE);
                                        }
                                        if (null != errorTipsView) {
                                            errorTipsView.setVisibility(View.VISIBLE);
                                            errorTipsView.setText(R.string.dialog_create_folder_name_duplicate);
                                        }
                                    } else {
                                        // The result is false if creation failed and is passed to
                                        // the listener unchanged.
                                        boolean result = FileUtils.makeDirs(parentPath + File.separator + input);
                                        if (null != listener) {
                                            listener.onCreated(CreateFolderDialog.this, result);
                                        }
                                    }
                                }
                            } else {
                                // Collects each offending character once, comma-separated, for the
                                // error text; for example input "a:b:c/" gives tips ":,/".
                                String tips = "";
                                for (int i = 0; i < input.length(); i++) {
                                    String c = String.valueOf(input.charAt(i));
                                    // Wrapping both strings in commas makes the contains test
                                    // match whole entries only, which is how repeats are skipped.
                                    if (!c.matches(regex) && !("," + tips + ",").contains("," + c + ",")) {
                                        if (tips.length() > 0) {
                                            tips += ",";
                                        }
                                        tips += c;
                                    }
                                }
                                if (null != titleView) {
                                    titleView.setVisibility(View.GONE);
                                }
                                if (null != errorTipsView) {
                                    errorTipsView.setVisibility(View.VISIBLE);
                                    errorTipsView.setText(activity.getString(R.string.dialog_create_folder_error_input, tips));
                                }
                            }
                        }
                    }
                    // Runs after every confirm tap, whether the name was empty, rejected, a
                    // duplicate or created.
                    reportCreated();
                }
            });
        }
        
        TextView cancelBtn = (TextView) view.findViewById(R.id.tv_create_folder_cancel);
        if (null != cancelBtn) {
            cancelBtn.getPaint().setAntiAlias(true);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onCancel(CreateFolderDialog.this);
                    }
                    // Tab "2" marks leaving through the cancel button; the back key uses "1".
                    reportExit("2");
                }
            });
        }
        
        setContentView(view);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The default back handling runs before the exit event with tab "1" is reported.
        reportExit("1");
    }

    @Override
    public void setOnCancelListener(@Nullable OnCancelListener listener) {
        super.setOnCancelListener(listener);
    }

    private void reportCreated() {
        // 新建文件夹确定
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "c000_stor_newok";
        StatisticsReporter.reportStatistics(bean);
    }

    /**
     * The tab value tells which way the user left the dialog.
     */
    private void reportExit(String tab) {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "c000_stor_newexit";
        bean.tab = tab;
        StatisticsReporter.reportStatistics(bean);
    }

    /**
     * onCreated receives the makeDirs result; in this class onCancel fires only from the cancel
     * button, not from the back key or outside taps.
     */
    public interface CreateFolderListener {
        void onCreated(CreateFolderDialog dialog, boolean isCreated);
        void onCancel(CreateFolderDialog dialog);
    }
}
