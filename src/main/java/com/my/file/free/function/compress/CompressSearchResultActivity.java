/*
 * Filters the compression selection list by a keyword and shows the matches in a list whose rows
 * can be selected. The keyword comes from the "search_result" intent extra. A task on
 * SerialTaskRunner collects the entries of CompressSelectionManager's selected list whose file
 * names contain the keyword, ignoring case, then sends message 1 through ResultHandler so that
 * updateViews runs on the main thread. updateViews hides the loading bar, writes the match count
 * into the title, shows the empty-state view when nothing matched and gives the list to the
 * adapter. Tapping a row selects or deselects that file in CompressSelectionManager, and the
 * search icon reopens SearchActivity in compress mode.
 */
package com.my.file.free.function.compress;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.search.view.SearchActivity;
import com.my.file.free.function.transfer.SerialTaskRunner;
import com.my.file.free.function.transfer.SelectionState;
import com.my.file.free.function.transfer.TransferSelectionManager;
import com.my.file.free.function.transfer.activity.SearchResultAdapter;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.ui.view.SearchTitleListener;
import com.my.file.free.ui.view.SearchTitleView;
import com.my.file.free.ui.widget.CommonStatusView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CompressSearchResultActivity extends AppCompatActivity {
    private SearchResultAdapter resultAdapter;
    private String keyword;
    private RecyclerView resultList;
    private CommonStatusView statusView;
    private ArrayList<BaseDataBean> results;
    private String originalKeyword;
    private SearchTitleView titleView;
    private ProgressBar loadingBar;
    /**
     * ResultHandler holds the activity only through a WeakReference, so a pending message does not
     * keep a finished activity in memory.
     */
    Handler handler = new ResultHandler(this);
    /**
     * Set in onDestroy and checked by ResultHandler before it touches any views.
     */
    private volatile boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        TheApplication.getEventBus().register(this);
        initViews();
        loadResults();
    }

    private void loadResults(){

        // The extra must be present, because toLowerCase is called on it directly. originalKeyword
        // keeps the typed casing for the title, while keyword holds the lowercase form used for
        // matching.
        keyword = getIntent().getStringExtra("search_result");
        originalKeyword=keyword;
        keyword=keyword.toLowerCase();
        // The new list is filled on the runner's thread and read on the main thread only after
        // message 1 arrives, so updateViews sees it only once it is complete.
        results = new ArrayList<>();

        SerialTaskRunner.getInstance().enqueue(new Runnable() {
            @Override
            public void run() {
                List<BaseDataBean> dataBeanList= CompressSelectionManager.getInstance().getSelectedList();
                for (int i=0;i<dataBeanList.size();i++){
                    // This is a case-insensitive substring match: the keyword "img" matches both
                    // "IMG_01.jpg" and "my_img.png". The list read here is the one stored by
                    // setSelectedList, not the manager's selection map.
                    if(dataBeanList.get(i).fileName.toLowerCase().contains(keyword)){
                        results.add(dataBeanList.get(i));
                    }
                }
                handler.sendEmptyMessage(1);
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void upDate(SelectionState state) {

    }


    private void updateViews(){
        loadingBar.setVisibility(View.GONE);
        boolean isEmpty = results == null || results.size()<=0;
        if(titleView!=null) {
            // Two title strings are used: with 3 matches for "cat" the count form gets ("cat", 3),
            // and with none the singular form gets ("cat", 0).
            if(results.size()>0) {
                titleView.setTitleName(getString(R.string.search_result_title,
                                                 originalKeyword,
                                                 results.size()));
            }else {
                titleView.setTitleName(getString(R.string.search_result_title_sing,
                        originalKeyword,
                        0));
            }
        }

        if(statusView!=null){
            statusView.setVisibility(isEmpty?View.VISIBLE:View.GONE);
        }

        if(resultAdapter!=null){
            resultAdapter.setItems(results);
        }
    }

    private void initViews() {
        loadingBar=(ProgressBar)findViewById(R.id.loading);
        titleView = (SearchTitleView) findViewById(R.id.search_title);
        statusView = (CommonStatusView) findViewById(R.id.status_view);
        loadingBar.setVisibility(View.VISIBLE);
        titleView.setCountText(String.valueOf(TransferSelectionManager.getInstance().loadChildrenList()));
        titleView.setTitleName(originalKeyword);
        titleView.setDisplayVisibility(false);
        titleView.setSearchIconVisibility(true);
        titleView.setSortVisibility(false);
        titleView.setClickCallBack(new SearchTitleListener(){
            @Override
            public void onBackClick() {
                super.onBackClick();
                finish();
            }

            @Override
            public void onSearchClick() {
                super.onSearchClick();
                SearchActivity.startFromCompress(CompressSearchResultActivity. this,true);
                finish();
            }
        });
        resultList = (RecyclerView) findViewById(R.id.fragment_search_result_rv);
        if (resultList != null) {
            resultAdapter = new SearchResultAdapter(results);
            resultList.setLayoutManager(new LinearLayoutManager(this));
            resultList.setAdapter(resultAdapter);
            resultAdapter.setItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseDataBean dataBean = (BaseDataBean) view.getTag();
                    // The row view's selected flag decides which way the toggle goes. The manager
                    // and the bean are updated first, then the view's flag is flipped to match
                    // them.
                    if (view.isSelected()) {
                        CompressSelectionManager.getInstance().deselect(dataBean);
                        dataBean.isSelected=false;
                    } else {
                        CompressSelectionManager.getInstance().select(dataBean);
                        dataBean.isSelected=true;
                    }
                    view.setSelected(!view.isSelected());
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // Removing queued messages, together with the destroyed flag, stops updateViews from
        // running once the activity is being torn down.
        handler.removeCallbacksAndMessages(null);
        TheApplication.getEventBus().unregister(this);
        if(resultAdapter!=null)
            resultAdapter.release();
        super.onDestroy();
    }

    public static class ResultHandler extends Handler {
        WeakReference<CompressSearchResultActivity> activityRef;

        public ResultHandler(CompressSearchResultActivity activity) {
            activityRef = new WeakReference<CompressSearchResultActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    CompressSearchResultActivity activity = activityRef.get();
                    if (activity != null && !activity.destroyed) {
                        activity.updateViews();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
