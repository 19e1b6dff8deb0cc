/*
 * The activity is the passive view of ZipPreviewPresenter: it forwards row taps, back, path-bar
 * taps and the extract button to the presenter, and redraws when the presenter calls back. The
 * adapter reads the files list held here, which showFiles refills in place. The paths list and the
 * path bar's children stay in step, one TextView per path, so every removal updates both. The
 * presenter is created only after the views and listeners exist, and is then opened with the
 * intent's archive path and password.
 */
package com.my.file.free.function.zipfile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.my.file.free.BaseActivity;
import com.my.file.free.R;
import com.my.file.free.globaldata.bean.BaseDataBean;

import java.util.ArrayList;
import java.util.List;

import unnamed.FileNameUtils;
import unnamed.SelectionListener;
import unnamed.ZipPathContract;
import unnamed.ZipPreviewAdapter;
import unnamed.ZipPreviewFileBean;
import unnamed.ZipPreviewPresenter;

/**
 * Browses one level of an archive at a time: a tap on a folder opens it, the path bar and back go
 * up, the check boxes pick entries and the extract button extracts them.
 */
public class ZipFilePreviewActivity extends BaseActivity implements ZipPathContract.ZipPathView {
    private static final String EXTRA_PATH = "zip_path";
    private static final String EXTRA_PASSWORD = "zip_password";

    private ZipPreviewPresenter presenter;
    private final List<ZipPreviewFileBean> files = new ArrayList<>();
    private ZipPreviewAdapter adapter;
    private TextView titleText;
    private LinearLayout pathBar;
    private View extractButton;
    /**
     * Paths of the bar's steps from the root title down; entry i belongs to pathBar child i.
     */
    private final List<String> paths = new ArrayList<>();

    public static void start(Context context, String path, String password) {
        Intent intent = new Intent(context, ZipFilePreviewActivity.class);
        // NEW_TASK lets start be called with a context that is not an activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_PASSWORD, password);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zip_preview);
        titleText = (TextView) findViewById(R.id.zip_preview_title);
        pathBar = (LinearLayout) findViewById(R.id.zip_preview_path_bar);
        extractButton = findViewById(R.id.zip_preview_extract);
        ListView listView = (ListView) findViewById(R.id.zip_preview_list);
        adapter = new ZipPreviewAdapter(files);
        adapter.setSelectionListener(new SelectionListener() {
            @Override
            public void onSelectionChanged() {
                presenter.updateSelection();
            }

            @Override
            public void onItemClicked(BaseDataBean item) {
            }

            @Override
            public void onSelectAllChanged(boolean isSelected) {
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row tap, for a file or a folder, is passed to enterFolder.
                presenter.enterFolder(adapter.getItemAt(position));
            }
        });
        findViewById(R.id.zip_preview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        extractButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.extractSelected();
            }
        });
        // The button is disabled before the presenter exists, so nothing can be extracted until a
        // selection is reported.
        setHasSelection(false);
        presenter = new ZipPreviewPresenter(this);
        presenter.open(getIntent().getStringExtra(EXTRA_PATH), getIntent().getStringExtra(EXTRA_PASSWORD));
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the screen directly; the presenter answers through setAtRoot, which
        // finishes at the root and otherwise drops the last path step.
        presenter.goBack();
    }

    @Override
    protected void onDestroy() {
        presenter.cancelLoad();
        super.onDestroy();
    }

    @Override
    public void showTitle(String title) {
        titleText.setText(title);
        // A new title resets the bar to a single root step.
        paths.clear();
        pathBar.removeAllViews();
        pushPath(title);
    }

    /**
     * Adds a step to the path bar; a tap on a step goes back up to it.
     */
    @Override
    public void pushPath(final String path) {
        paths.add(path);
        TextView step = new TextView(this);
        step.setText(FileNameUtils.getFileName(path) + " >");
        step.setPadding(12, 12, 12, 12);
        step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // indexOf finds the first equal path. A tap on the current (last) step, or on a
                // step no longer in the list, does nothing. Example: with paths [a, a/b, a/b/c], a
                // tap on a gives index 0, the loop removes two steps, then navigateTo(a) runs.
                int index = paths.indexOf(path);
                if (index < 0 || index == paths.size() - 1) {
                    return;
                }
                while (paths.size() > index + 1) {
                    removeLastStep();
                }
                presenter.navigateTo(path);
            }
        });
        pathBar.addView(step);
    }

    @Override
    public void setAtRoot(boolean isRoot) {
        if (isRoot) {
            finish();
        } else {
            removeLastStep();
        }
    }

    private void removeLastStep() {
        // The root step is never removed: with one step left this does nothing.
        if (paths.size() > 1) {
            paths.remove(paths.size() - 1);
            pathBar.removeViewAt(pathBar.getChildCount() - 1);
        }
    }

    @Override
    public void showFiles(List<ZipPreviewFileBean> list) {
        // The presenter may pass this same list, and clearing it first would empty it before
        // addAll, so the list is copied only when it is a different one.
        if (list != files) {
            files.clear();
            files.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadFinished() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSelectionUpdated() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setHasSelection(boolean hasSelection) {
        extractButton.setEnabled(hasSelection);
    }

    @Override
    public void showError(String err) {
        Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
    }
}
