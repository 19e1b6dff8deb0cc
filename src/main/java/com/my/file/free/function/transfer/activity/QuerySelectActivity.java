/*
 * Lists every file currently selected for transfer, shows their total size, and offers clear-all
 * and send. The list and the sizes come from TransferSelectionManager. The activity registers on
 * the application event bus so that each SelectionState post re-sums the sizes, and it switches to
 * the empty status view once nothing is selected. Clearing empties the manager, switches to the
 * empty state, and posts a SelectionState that this activity also receives. Both event bus and
 * image loader registrations are undone in onDestroy.
 */
package com.my.file.free.function.transfer.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.brightestflashlightpro.lock.view.WrapContentLinearLayoutManager;
import com.my.file.free.function.transfer.bean.FileChild;
import com.my.file.free.function.transfer.SelectionState;
import com.my.file.free.function.transfer.TransferSelectionManager;
import com.my.file.free.ui.view.SearchTitleListener;
import com.my.file.free.ui.view.SearchTitleView;
import com.my.file.free.ui.widget.CommonStatusView;
import com.my.file.free.util.FileSizeFormatter2;
import com.my.file.free.util.imageloader.ImageLoader2;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 所有已选的文件
 */
public class QuerySelectActivity extends SendBaseActivity {

    private TextView sizeText;

    private RecyclerView fileRecycler;

    private SearchTitleView titleView;

	private FrameLayout cardView;

	private CommonStatusView statusView;

	private LinearLayout sendLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_select);
        // Registration is needed for updateSize to receive SelectionState events; onDestroy
        // unregisters.
        TheApplication.getEventBus().register(this);
        // Guarded so a second register call for the same activity is skipped.
        if (!ImageLoader2.getInstance().isRegistered(this)) {
            ImageLoader2.getInstance().register((Object) this);
        }

        sizeText = (TextView) findViewById(R.id.file_size);
		cardView = (FrameLayout) findViewById(R.id.card_view);
		sendLayout = (LinearLayout) findViewById(R.id.bootom_send);

		statusView = (CommonStatusView) findViewById(R.id.status_view);
        // Posted to the UI queue, so the sum runs after onCreate returns; an empty selection sums
        // to 0 and shows the formatted zero size.
        sizeText.post(new Runnable() {
            @Override
            public void run() {

                long totalSize = 0;
                List<FileChild> selectedFiles = TransferSelectionManager.getInstance().getChildren();
                for (FileChild fileInfo:selectedFiles) {
                    totalSize += fileInfo.fileSize;
                }
                String formatSize = FileSizeFormatter2.formatSize(totalSize);
                if (sizeText != null) {
                    sizeText.setText(formatSize);
                }
            }
        });

        titleView = (SearchTitleView) findViewById(R.id.search_title);
        titleView.setTitleName(getString(R.string.selected));
        titleView.setDisplayVisibility(false);
        titleView.setSearchIconVisibility(false);
        titleView.setClickCallBack(new SearchTitleListener() {
            @Override
            public void onBackClick() {
                super.onBackClick();
                finish();
            }
        });

        findViewById(R.id.clear_all).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Despite its name, refreshList clears the whole selection.
                refreshList();
            }
        });
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                startSend();
            }
        });

        fileRecycler = (RecyclerView) findViewById(R.id.selcet_files);

        fileRecycler.setLayoutManager(new WrapContentLinearLayoutManager(this));
        TransferFileAdapter transferFileAdapter = new TransferFileAdapter(this);
        fileRecycler.setAdapter(transferFileAdapter);

        List<FileChild> children = TransferSelectionManager.getInstance().getChildren();
        // The adapter gets the manager's children list as returned.
        transferFileAdapter.setItems(children);
    }

    /**
     * Runs on the main thread for every SelectionState post. An empty selection switches to the
     * empty state and leaves the old size text; otherwise the sizes are summed again, e.g. files
     * of 1024 and 2048 bytes give 3072 before formatting.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateSize(SelectionState event) {
        long totalSize = 0;
        List<FileChild> selectedFiles = TransferSelectionManager.getInstance().getChildren();
        if (selectedFiles.size() == 0) {
            TransferSelectionManager.getInstance().clearAll();
            cardView.setVisibility(View.GONE);
            sendLayout.setVisibility(View.GONE);
            statusView.setVisibility(View.VISIBLE);
        } else {
            for (FileChild fileInfo:selectedFiles) {
                totalSize += fileInfo.fileSize;
            }
            String formatSize = FileSizeFormatter2.formatSize(totalSize);
            if (sizeText != null) {
                sizeText.setText(formatSize);
            }
        }
    }

    /**
     * 清空列表。
     */
    private void refreshList() {
        // Clears the selection and switches to the empty state at once, then posts an enabled
        // SelectionState so other subscribers can react. This activity receives it too, finds the
        // list empty, and keeps the empty state.
        TransferSelectionManager.getInstance().clearAll();
        cardView.setVisibility(View.GONE);
        sendLayout.setVisibility(View.GONE);
        statusView.setVisibility(View.VISIBLE);

        SelectionState selectionState = new SelectionState();
        selectionState.enabled = true;
        TheApplication.getEventBus().post(selectionState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering from both the image loader and the event bus stops them from delivering to
        // the destroyed activity.
        ImageLoader2.getInstance().unregister(this);
        TheApplication.getEventBus().unregister(this);
    }
}
