/*
 * Shows an error dialog naming an archive that could not be extracted, sized to the full screen
 * width, with one button that dismisses it. The constructor builds every view, so the setters
 * below can override the title, path, retry and button texts only after construction has finished.
 */
package com.my.file.free.function.zipfile.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.ui.dialog.BaseDialog;

public class ExtractErrorDialog extends BaseDialog implements View.OnClickListener {
  
  private TextView titleText;
  private TextView filePathText;
  private TextView okButton;
  private TextView retryText;
  private Context context;
  private Activity hostActivity;
  
  private String filePath;
  
  public ExtractErrorDialog(Activity activity, String filePath) {
    super(activity, true);
    context = activity.getApplicationContext();
    this.hostActivity = activity;
    this.filePath = filePath;
    initViews();
  }
  
  /**
   * The title and retry views are looked up on the dialog itself and the path and button views on
   * the inflated root, which works only after setContentView has attached root.
   */
  private void initViews() {
    View root = View.inflate(context, R.layout.dialog_extract_error, null);
    setContentView(root, new ViewGroup.LayoutParams(context.getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
    titleText = (TextView) findViewById(R.id.tv_dialog_title);
    retryText = (TextView) findViewById(R.id.tv_retry_txt);
    filePathText = (TextView) root.findViewById(R.id.dialog_extract_error_file_path);
    // The path is substituted into the unable_to_extract format string, so the shown text is a
    // full message rather than the bare path.
    filePathText.setText(context.getString(R.string.unable_to_extract, filePath));

    okButton = (TextView) root.findViewById(R.id.dialog_extract_error_ok_btn);
    okButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.dialog_extract_error_ok_btn:
        dismiss();
        break;
      default:
        break;
    }
  }
  public void setTitleText(String text){
    titleText.setText(text);
  }
  
  public void setFilePath(String text){
    filePathText.setText(text);
  }
  
  public void setRetryText(String text){
    retryText.setText(text);
  }
  
  public void setOkText(String text) {
    okButton.setText(text);
  }
  
  /**
   * Unlike the other setters, this one tolerates a layout that has no retry view.
   */
  public void setRetryVisible(boolean visible){
    if(retryText != null){
      retryText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }
}
