/*
 * Builds the analysis screen and hands control to FileAnalyzePresenter, which calls back through
 * the view methods to switch between the spinner and the pager and to show the usage text. The
 * pager is filled once, with a page for the internal storage and a second page only when
 * StorageInfoProvider reports secondary storage. The presenter is started at the end of onCreate,
 * after every view it may touch is bound, and it is stopped in onDestroy.
 */
package com.my.file.free.function.fileanalyze;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.my.file.free.BaseActivity;
import com.my.file.free.R;
import com.my.file.free.function.bigfile.BigFileActivity;
import com.my.file.free.globaldata.GlobalFileManager;
import com.my.file.free.home.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Storage analysis: the size of each category and the share of the storage in use, one page for
 * the internal storage and one for the SD card when there is one; "Big files" opens the files over
 * 100 MB. Opened from the first-run guide (extra form_guide), back leads to the home screen.
 */
public class FileAnalyzeActivity extends BaseActivity implements FileAnalyzeContract.FileAnalyzeView {
    private FileAnalyzePresenter presenter;
    private StorageInfoProvider dataSource;
    private ProgressBar loading;
    private ViewPager pager;
    private TextView usageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_analyze);
        loading = (ProgressBar) findViewById(R.id.loading);
        pager = (ViewPager) findViewById(R.id.page);
        usageText = (TextView) findViewById(R.id.tv_usage);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.tv_big_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FileAnalyzeActivity.this, BigFileActivity.class));
            }
        });
        dataSource = new StorageInfoProvider();
        presenter = new FileAnalyzePresenter(this, dataSource);
        presenter.start();
    }

    @Override
    protected void onDestroy() {
        presenter.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened from the guide, the home screen is started first, and the
        // default back handling then closes this screen.
        if (getIntent().getBooleanExtra("form_guide", false)) {
            startActivity(new Intent(this, MainActivity.class));
        }
        super.onBackPressed();
    }

    @Override
    public void refreshView() {
        // Pages are built only after the global file data has loaded, and only the first time. An
        // existing adapter means showContent already ran, so later refreshes do not rebuild the
        // fragments.
        if (GlobalFileManager.getInstance().isLoaded() && pager.getAdapter() == null) {
            showContent();
        }
    }

    @Override
    public void showContent() {
        loading.setVisibility(View.GONE);
        pager.setVisibility(View.VISIBLE);
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        fragments.add(new InternalStorageAnalyzeFragment());
        titles.add(getString(R.string.file_analyze_internal));
        // Titles are added in step with the fragments, so page i always gets title i.
        if (dataSource.hasSecondaryStorage()) {
            fragments.add(new ExternalStorageAnalyzeFragment());
            titles.add(getString(R.string.file_analyze_external));
        }
        pager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments, titles));
    }

    @Override
    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
        pager.setVisibility(View.GONE);
    }

    @Override
    public void showUsagePercent(float percent) {
        // The share arrives as a value from 0 to 1 and is scaled to a percentage before
        // formatting: 0.425 becomes 42.5.
        usageText.setText(getString(R.string.file_analyze_usage, getString(R.string.percent_format, percent * 100f)));
    }
}
