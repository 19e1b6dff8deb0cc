/*
 * Lets the user view and change the compression settings: output folder, quality, and whether
 * originals are deleted. Quality is read from the "compress_quality" preference with a default of
 * 75, and the folder comes from the EXTRA_PATH intent extra; both are shown as text. The folder
 * row opens a PathPickerDialog and the quality row opens a QualityPickerDialog. After each dialog
 * closes, the shown value is read back from preferences rather than taken from the dialog. The
 * delete switch's state is kept in deleteEnabled, which starts from EXTRA_DELETE.
 */
package com.my.file.free.function.compress;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.ui.view.SearchTitleListener;
import com.my.file.free.ui.view.SearchTitleView;
import com.my.file.free.util.FileUtils;

import java.io.File;

import unnamed.CustomDialog;
import unnamed.PathPickerDialog;
import unnamed.PreferenceCache;
import unnamed.QualityPickerDialog;

public class CompressSettingActivity extends AppCompatActivity {

    public static String EXTRA_PATH="CompressionPath";
    public static String EXTRA_DELETE="Delete";
    private CustomDialog chooserDialog;
    private PathPickerDialog fileChooser;
    private QualityPickerDialog sizeDialog;
    private TextView percentText,pathText;
    /**
     * Holds the current output folder; it starts as the intent extra and is replaced each time the
     * path picker finishes.
     */
    private String path="";
    private Boolean deleteEnabled=false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compresssetting);

        percentText=(TextView)findViewById(R.id.tv_percent);
        pathText=(TextView)findViewById(R.id.path);
        fileChooser=new PathPickerDialog();

        path=getIntent().getStringExtra(EXTRA_PATH);
        deleteEnabled=getIntent().getBooleanExtra(EXTRA_DELETE,false);
        int quality= PreferenceCache.getInstance(this).getInt("compress_quality",75);
        percentText.setText(quality+"%");
        // A null or whitespace-only path shows an empty label instead of the raw value.
        if(path==null||path.trim().equals("")){
            pathText.setText("");
        }else{
            pathText.setText(path);
        }

        SearchTitleView titleView=(SearchTitleView)findViewById(R.id.search_title);
        titleView.setTitleName(getString(R.string.setting));
        titleView.setDisplayVisibility(false);
        titleView.setSortVisibility(false);
        titleView.setSearchIconVisibility(false);
        titleView.setClickCallBack(new SearchTitleListener(){
            @Override
            public void onBackClick() {
                super.onBackClick();
                finish();
            }
        });

        LinearLayout pathButton=(LinearLayout) findViewById(R.id.ll_save);
        pathButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle=new Bundle();
                // A starting path is passed only when storage volume paths can be read; it is
                // whatever path holds, followed by the separator and "xx".
                if(FileUtils.getStorageVolumePaths(CompressSettingActivity.this)!=null) {
                    bundle.putString("param_path",path+ File.separator+"xx");
                }
                bundle.putInt("param_file_type", 0);
                bundle.putBoolean(PathPickerDialog.KEY_FROM_COM,true);
                bundle.putBoolean("param_isdirectory",true);
                bundle.putBoolean("TARGET",true);
                // init must run before buildDialog. The callback is set on the same picker object
                // before the dialog is shown.
                chooserDialog = fileChooser
                        .init(CompressSettingActivity.this,bundle)
                        .buildDialog();
                // onFinished receives no result. The folder is re-read from the "compress_path"
                // preference and falls back to the first storage volume path, or to the current
                // path when no volume path can be read.
                fileChooser.setCallback(new PathPickerDialog.Callback() {
                    @Override
                    public void onFinished() {
                        String ms[]=FileUtils.getStorageVolumePaths(CompressSettingActivity.this);
                        String path=PreferenceCache.getInstance(CompressSettingActivity.this).getString("compress_path",
                                ms!=null&&ms.length>0?ms[0]:CompressSettingActivity.this.path);
                        // The local path shadows the field, so the field is written through
                        // CompressSettingActivity.this.
                        CompressSettingActivity.this.path=path;
                        pathText.setText(CompressSettingActivity.this.path);
                    }
                });
                chooserDialog.show();
            }
        });

        LinearLayout sizeButton=(LinearLayout) findViewById(R.id.ll_size);
        sizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The quality dialog is created on the first tap and reused after that. Its
                // dismiss listener is set again on every tap, replacing the previous one.
                if(sizeDialog==null){
                    sizeDialog=new QualityPickerDialog(CompressSettingActivity.this);
                }

                sizeDialog.show();
                sizeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Re-reads the same key with the same default of 75 used in onCreate; a
                        // stored value of 60 shows as "60%".
                        int quality=PreferenceCache.getInstance(CompressSettingActivity.this).getInt("compress_quality",75);
                        percentText.setText(quality+"%");
                    }
                });
            }
        });

        ImageView switchButton=(ImageView)findViewById(R.id.setting_delete_switch);
        switchButton.setSelected(deleteEnabled);
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The switch's selected flag is flipped first and deleteEnabled copies it, so the
                // two always match.
                view.setSelected(!view.isSelected());
                deleteEnabled=view.isSelected();
            }
        });
    }
}
