/*
 * Asks for an archive password in a full-width dialog, and when OK is pressed hands a non-empty
 * entry to the registered listener before dismissing. One click handler serves the OK, cancel and
 * show-password controls. An empty entry swaps the title for a wrong tip and keeps the dialog
 * open. The listener must be set before OK is pressed, otherwise the entered password is dropped
 * silently while the dialog still closes.
 */
package com.my.file.free.function.zipfile.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.ui.dialog.BaseDialog;

public class PasswordInputDialog extends BaseDialog  implements View.OnClickListener{

  private EditText passwordInput;
  /**
   * Tracks the toggled state; it starts false, so the first tap switches the field to plain
   * visible text.
   */
  private boolean passwordVisible = false;

  private Activity hostActivity;
  private Context context;
  private TextView titleText;
  private TextView wrongTipText;
  private ImageView showPassButton;

  private PasswordListener listener;

  public PasswordInputDialog(Activity activity) {
    super(activity,false);
    hostActivity = activity;
    context = activity.getApplicationContext();
    initViews();
  }

  private void initViews() {
      View root = View.inflate(context, R.layout.dialog_zip_pass_input, null);
      setContentView(root, new ViewGroup.LayoutParams(context.getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
      passwordInput = (EditText) root.findViewById(R.id.dialog_zip_pass_in_et);
      ((TextView) root.findViewById(R.id.dialog_zip_pass_in_ok)).setOnClickListener(this);
      ((TextView) root.findViewById(R.id.dialog_zip_pass_in_cancel)).setOnClickListener(this);
      titleText = (TextView) root.findViewById(R.id.dialog_pass_in_title);
      wrongTipText=(TextView) root.findViewById(R.id.dialog_pass_in_wrong_tip);
      showPassButton = (ImageView) root.findViewById(R.id.show_pass_btn);
      showPassButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()){
      case R.id.show_pass_btn:
        passwordVisible = !passwordVisible;
        if(passwordVisible){
          // The text class without the password variation shows the characters, while adding the
          // variation masks them again; the choose_all and choose_none icons mark the two states.
          passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
          showPassButton.setImageResource(R.drawable.choose_all);
        }else{
          passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
          showPassButton.setImageResource(R.drawable.choose_none);
        }
        break;
      case R.id.dialog_zip_pass_in_ok:
        String currentPassword = passwordInput.getText().toString();
        // An empty entry never reaches the listener: the tip replaces the title and the break
        // leaves the dialog open for another try.
        if(TextUtils.isEmpty(currentPassword)){
          wrongTipText.setVisibility(View.VISIBLE);
          titleText.setVisibility(View.GONE);
          break;
        }
        // Restores the title and hides the tip in case an earlier empty attempt showed it.
        wrongTipText.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        if(listener != null){
          listener.onPasswordEntered(currentPassword);
        }
        dismiss();
        break;
      case R.id.dialog_zip_pass_in_cancel:
        dismiss();
        break;
      default:
        break;
    }
  }
  
  public void setListener(PasswordListener listener){
      this.listener = listener;
  }
  
  /**
   * Callback that receives the non-empty password text when OK is pressed.
   */
  public interface PasswordListener{
      void onPasswordEntered(String password);
  }
}
