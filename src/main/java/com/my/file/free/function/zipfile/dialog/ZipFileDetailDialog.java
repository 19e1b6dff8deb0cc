/*
 * Offers view, extract and cancel actions for one archive and reports each choice to statistics.
 * View and extract both close this dialog, show a progress dialog and probe the archive on a
 * background thread. The result is then posted back to the main thread, which opens the preview,
 * prompts for a password, saves the password for extraction, or shows an error dialog. The
 * progress dialog is shared state: the worker acts only while it is still showing, and each posted
 * result hides it first.
 */
package com.my.file.free.function.zipfile.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.zipfile.NotificationController;
import com.my.file.free.function.zipfile.ZipFilePreviewActivity;
import com.my.file.free.function.zipfile.ZipStatistics;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.ui.dialog.BaseDialog;

import com.github.junrar.exception.RarException;

import java.io.File;
import java.io.IOException;

import net.lingala.zip4j.exception.ZipException;

import unnamed.ArchiveChecker;

public class ZipFileDetailDialog extends BaseDialog implements View.OnClickListener {

  private Context context;
  private BaseDataBean fileData;
  private ProgressDialog progressDialog;

  public ZipFileDetailDialog(Activity activity, BaseDataBean fileData) {
    super(activity, true);
    context = getContext().getApplicationContext();
    this.fileData = fileData;
    initViews();
  }

  private void initViews() {
    View root = View.inflate(context, R.layout.dialog_zip_file_detail, null);
    setContentView(root, new ViewGroup.LayoutParams(context.getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));

    TextView fileName = (TextView) root.findViewById(R.id.file_name);
    fileName.setText(fileData.fileName);

    ((TextView) root.findViewById(R.id.btn_view)).setOnClickListener(this);
    ((TextView) root.findViewById(R.id.btn_extract)).setOnClickListener(this);
    ((TextView) root.findViewById(R.id.btn_cancel)).setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_view:
        previewFile();
        ZipStatistics.report("c000_zip_look");
        break;
      case R.id.btn_extract:
        extractFile();
        ZipStatistics.report("c000_zip_extrat");
        break;
      case R.id.btn_cancel:
        dismiss();
        ZipStatistics.report("c000_zip_cancel");
        break;
      default:
        break;
    }
  }

  /**
   * Probes in order whether the archive is encrypted, then password protected, then corrupted; an
   * encrypted archive that matches neither later check takes no branch.
   */
  private void previewFile() {
    dismiss();
    showProgress();
    new Thread() {
      @Override
      public void run() {
        try {
          boolean encrypted = ArchiveChecker.isEncrypted(new File(fileData.fullPath));
          // Checking isShowing lets a progress dialog that was dismissed in the meantime stop the
          // flow before anything further is opened.
          if (!encrypted && progressDialog.isShowing() && isAlive()) {// 如果不是encrypted,直接预览
            openPreview();
          } else if (encrypted && progressDialog.isShowing()
              && isAlive() && ArchiveChecker.isPasswordProtected(new File(fileData.fullPath))) {
            previewWithPassword();
          } else if (encrypted && progressDialog.isShowing()
              && isAlive() && ArchiveChecker.isCorrupted(new File(fileData.fullPath))) {
            showError(3);
          }
        } catch (IOException e) {
          e.printStackTrace();
          showError(0);
        } catch (RarException e) {
          e.printStackTrace();
          showError(1);
        } catch (net.lingala.zip4j.exception.ZipException e) {
          e.printStackTrace();
          showError(2);
        }
      }
    }.start();
  }

  /**
   * Runs on the main thread through TheApplication.post, and only while the progress dialog is
   * still up, so a flow that has already ended does not pop an error; the dialog shows the file
   * name with retry hidden.
   */
  private void showError(int type) {
    TheApplication.post(new Runnable() {
        @Override
        public void run() {
            if(progressDialog != null && progressDialog.isShowing()) {
              hideProgress();
              ExtractErrorDialog extractErrorDialog = new ExtractErrorDialog(activity, fileData.fileName);
              extractErrorDialog.setRetryVisible(false);
              extractErrorDialog.show();
            }
        }
    });
  }

  /**
   * Unencrypted archives open in the preview with a null password.
   */
  private void openPreview() {
    TheApplication.post(new Runnable() {
      @Override
      public void run() {
        hideProgress();
        ZipFilePreviewActivity.start(context, fileData.fullPath, null);
      }
    });
  }

  private void previewWithPassword() {
    TheApplication.post(new Runnable() {
      @Override
      public void run() {
        hideProgress();
        PasswordInputDialog inputDialog = new PasswordInputDialog(activity);
        inputDialog.setListener(new PasswordInputDialog.PasswordListener() {
          @Override
          public void onPasswordEntered(String password) {
            // The preview starts from the application context with the password as entered.
            ZipFilePreviewActivity.start(context, fileData.fullPath, password);
          }
        });
        inputDialog.show();
      }
    });
  }

  /**
   * Uses the same probing as previewFile, but also catches any other exception, which is only
   * printed and shows no error dialog.
   */
  private void extractFile() {
    dismiss();
    showProgress();
    new Thread() {
      @Override
      public void run() {
        try {
          boolean encrypted = ArchiveChecker.isEncrypted(new File(fileData.fullPath));
          if (!encrypted && progressDialog.isShowing()
              && isAlive()) {//如果不是encrypted,不需要加密，没有密码，ok了
            extractUnencrypted();
          } else if (encrypted && progressDialog.isShowing()
              && isAlive() && ArchiveChecker.isPasswordProtected(new File(fileData.fullPath))) {//如果是encrypted,加密方式有密码，OK了，需要密码弹框；
            extractWithPassword();
          } else if (encrypted && progressDialog.isShowing()
              && isAlive() && ArchiveChecker.isCorrupted(new File(fileData.fullPath))) {//如果是encrypted,加密方式不清楚是否有密码，corrupted,提示未能"解压缩"；
            showError(3);
          }
        } catch (IOException e) {
          e.printStackTrace();
          showError(0);
        } catch (RarException e) {
          e.printStackTrace();
          showError(1);
        } catch (ZipException e) {
          e.printStackTrace();
          showError(2);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }.start();
  }

  /**
   * Unencrypted archives record a null password at once, without any prompt.
   */
  private void extractUnencrypted(){
    TheApplication.post(new Runnable() {
      @Override
      public void run() {
        hideProgress();
        rememberPassword(null);
      }
    });
  }

  private void extractWithPassword() {
    TheApplication.post(new Runnable() {
      @Override
      public void run() {
        hideProgress();
        PasswordInputDialog inputDialog = new PasswordInputDialog(activity);
        inputDialog.setListener(new PasswordInputDialog.PasswordListener() {
          @Override
          public void onPasswordEntered(String password) {
            rememberPassword(password);
          }
        });
        inputDialog.show();
      }
    });
  }

  /**
   * Hands the path and password to the NotificationController singleton; this is the only step
   * either extract path takes after probing.
   */
  private void rememberPassword(String password) {
    NotificationController.getInstance().savePassword(fileData.fullPath, password);
  }

  /**
   * Created lazily once and then reused, so the worker's isShowing checks refer to the same dialog
   * that hideProgress dismisses; touching outside it cannot close it.
   */
  private void showProgress() {
    if (progressDialog == null) {
      progressDialog = new ProgressDialog(activity);
      progressDialog.setTitle(context.getString(R.string.get_file_encrypted_state));
      progressDialog.setCanceledOnTouchOutside(false);
    }
    progressDialog.show();
  }

  /**
   * The null check covers flows in which showProgress never ran.
   */
  private void hideProgress() {
    if (progressDialog != null) {
        progressDialog.dismiss();
    }
  }
}
