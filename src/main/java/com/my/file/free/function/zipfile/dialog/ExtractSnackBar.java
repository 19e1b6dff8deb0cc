/*
 * An activity that exists only to show an indefinite snackbar announcing where an archive was
 * extracted. start passes the destination path as an extra, and onCreate fills the snackbar with a
 * custom layout holding that path and a see button. The button opens the file browser at the
 * destination folder. Tapping the activity's root view dismisses the snackbar and closes the
 * activity.
 */
package com.my.file.free.function.zipfile.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import com.my.file.free.BaseActivity;
import com.my.file.free.R;
import com.my.file.free.function.filebrowser.BrowserActivity;
import com.my.file.free.function.zipfile.ZipStatistics;

import java.io.File;

public class ExtractSnackBar extends BaseActivity {
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_extarct_snack_bar);
    final String destination = getIntent().getStringExtra("destination_directory");
    final Snackbar snackbar = Snackbar.make(getWindow().getDecorView(), destination, Snackbar.LENGTH_INDEFINITE);
    Snackbar.SnackbarLayout snack_layout = (Snackbar.SnackbarLayout) snackbar.getView();
    // Padding is removed so the inflated layout added below can fill the snackbar completely.
    snack_layout.setPadding(0, 0, 0, 0);
    View extract_finish_view = View.inflate(getApplicationContext(), R.layout.snack_bar_extract_finish, null);
    ((TextView) extract_finish_view.findViewById(R.id.extract_noti_finish_dest_path)).setText(destination);
    extract_finish_view.findViewById(R.id.extract_noti_see).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        snackbar.dismiss();
        File destFile = new File(destination);
        // If the destination is a file, the browser opens at its parent folder: for example,
        // /sdcard/out/a.txt gives /sdcard/out, while a directory path is kept as is.
        String actualDest = destFile.isFile() ? destFile.getParentFile().getPath() : destFile.getPath();

        Intent rootExplorer = new Intent(ExtractSnackBar.this, BrowserActivity.class);
        rootExplorer.putExtra("param_path", actualDest);
        rootExplorer.putExtra("param_request", 100);
        startActivity(rootExplorer);
        ZipStatistics.report("c000_zip_see");
        // Finishing keeps this host activity off the back stack once the browser has been opened.
        finish();
      }
    });
    findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (snackbar != null) {
          snackbar.dismiss();
        }
        finish();
      }
    });
    snack_layout.addView(extract_finish_view, new CollapsingToolbarLayout.LayoutParams(CollapsingToolbarLayout.LayoutParams.MATCH_PARENT, CollapsingToolbarLayout.LayoutParams.MATCH_PARENT));
    snackbar.show();
  }
  
  public static void start(Context context, String path) {
    Intent intent = new Intent(context, ExtractSnackBar.class);
    // Starting an activity from a context that is not an Activity, such as a service or the
    // application, requires FLAG_ACTIVITY_NEW_TASK.
    if (!(context instanceof Activity)){
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    intent.putExtra("destination_directory", path);
    context.startActivity(intent);
  }
}
