/*
 * Shows the images held by CompressSelectionManager as a horizontal thumbnail strip above a paged
 * preview, with a seek bar for the compression quality of the image in focus. currentIndex ties
 * the three together. A thumbnail tap or a page swipe updates it, marks exactly one
 * CompressResultBean as current, shows that bean's target file size and loads its quality into the
 * seek bar. Moving the seek bar stores the quality on the current bean and posts a
 * CompressQualityEvent. A ProgressEvent updates the size label only when it refers to the current
 * index. initViews must run before initData, because loadResults writes to the seek bar and
 * labels.
 */
package com.my.file.free.function.compress;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.base.adapter.ItemClickListener;
import com.my.file.free.eventbus.CompressQualityEvent;
import com.my.file.free.eventbus.ProgressEvent;
import com.my.file.free.function.compress.bean.CompressResultBean;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.ui.view.SearchTitleView;
import com.my.file.free.util.FileSizeFormatter2;
import com.my.file.free.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.CompressFragmentAdapter;
import unnamed.CompressThumbAdapter;

public class CompreessDetailActivity extends AppCompatActivity {
    /**
     * Request code used when opening CompressSettingActivity for a result.
     */
    public static int REQUEST_CODE_SETTING = 2;
    private SearchTitleView titleView;
    private RecyclerView recyclerView;
    private TextView compressButton;
    private View settingView;

    private CompressThumbAdapter adapter;

    /**
     * One bean per selected item, in selection order. Its indexes line up with dataList, the
     * thumbnails and the pager pages.
     */
    private ArrayList<CompressResultBean> resultList;
    private ArrayList<BaseDataBean> dataList;

    private ViewPager viewPager;
    private CompressFragmentAdapter pagerAdapter;

    /**
     * Position of the image being edited. It indexes resultList, the thumbnail items and the
     * pager.
     */
    private int currentIndex;

    private AppCompatSeekBar qualitySeekBar;

    private CheckBox applyCheckBox;
    private TextView processText;
    private TextView sizeText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compressdetail);
        titleView = findViewById(R.id.search_title);
        titleView.setTitleName(getString(R.string.photocompression));
        titleView.setDisplayVisibility(false);
        titleView.setSortVisibility(false);
        titleView.setSearchIconVisibility(false);
        // Registered on TheApplication's bus to receive ProgressEvent. Unregistered in onDestroy.
        TheApplication.getEventBus().register(this);
        // Views must exist before initData, which sets the seek bar and labels from the first
        // bean.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TheApplication.getEventBus().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ProgressEvent event) {
        // Only progress for the image on screen changes the size label. A size of 0 is treated as
        // failure: the label is cleared and a toast is shown.
        if(event.getCount()==currentIndex){
            if(event.getSize()!=0){
                sizeText.setText(FileSizeFormatter2.formatSize(event.getSize()));
            }else{
                sizeText.setText("");
                ToastUtils.show("Compression failure");
            }

        }
    }

    private void initData() {
        resultList = new ArrayList<>();
        // Items come from the shared selection manager, so this screen shows whatever was selected
        // before it opened.
        dataList = CompressSelectionManager.getInstance().getSelectedItems();
        // Opens on the first image. loadResults marks index 0 as current.
        currentIndex = 0;
        loadResults();
        adapter.setItems(resultList);
        adapter.setItemClickListener(new ItemClickListener<CompressResultBean>() {
            @Override
            public void onItemClick(CompressResultBean item, int position) {
                // The loop sets the current flag on the tapped bean and clears it on all others.
                // It shows the tapped bean's target file length, or an empty label if that file
                // does not exist yet.
                currentIndex = position;
                for (int i = 0; i < resultList.size(); i++) {
                    if(i==currentIndex){
                        resultList.get(i).setCurrent(true);
                        File file = new File(resultList.get(i).getTarget());
                        if(file.exists()){
                            sizeText.setText(FileSizeFormatter2.formatSize(file.length()));
                        }else{
                            sizeText.setText("");
                        }
                    }else{
                        resultList.get(i).setCurrent(false);
                    }
                }
                // If the value differs, setProgress fires onProgressChanged, which writes the same
                // quality back and posts a CompressQualityEvent for this index.
                qualitySeekBar.setProgress(resultList.get(position).getQuality());
                processText.setText(resultList.get(position).getQuality()+"%");

                // If the page actually changes, onPageSelected runs and repeats the selection work
                // for the same index.
                viewPager.setCurrentItem(position);
                adapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(adapter);


        // The pager adapter receives the same resultList that was given to the thumbnail adapter.
        pagerAdapter = new CompressFragmentAdapter(getSupportFragmentManager(), resultList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                // Swiping keeps the strip in step: the matching thumbnail scrolls into view and is
                // flagged as current.
                recyclerView.smoothScrollToPosition(position);
                // Beans are read from the thumbnail adapter, but file paths come from resultList,
                // so both must hold the same beans in the same order.
                List<CompressResultBean> beanList = adapter.getItems();
                for (int i = 0; i < beanList.size(); i++) {
                    if(i==currentIndex){
                        beanList.get(i).setCurrent(true);
                        File file = new File(resultList.get(i).getTarget());
                        if(file.exists()){
                            sizeText.setText(FileSizeFormatter2.formatSize(file.length()));
                        }else{
                            sizeText.setText("");
                        }
                    }else{
                        beanList.get(i).setCurrent(false);
                    }
                }
                adapter.notifyDataSetChanged();
                qualitySeekBar.setProgress(beanList.get(position).getQuality());

                processText.setText(beanList.get(position).getQuality()+"%");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        compressButton = (TextView) findViewById(R.id.tv_compress);
        settingView = findViewById(R.id.iv_setting);
        qualitySeekBar = findViewById(R.id.id_seek);
        applyCheckBox = findViewById(R.id.ll_apply).findViewById(R.id.iv_apply);
        processText = findViewById(R.id.tv_process);
        sizeText = findViewById(R.id.tv_size);
        qualitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Quality is stored on the current bean, so it comes back when the user returns to
                // that image.
                resultList.get(currentIndex).setQuality(progress);
                // Posted on the default EventBus with the index and the new quality.
                EventBus.getDefault().post(new CompressQualityEvent(currentIndex, progress));
                processText.setText(progress+"%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        compressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CompreessDetailActivity.this, CompressResultActivity.class);
                startActivity(intent);
            }
        });
        settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.show(""+applyCheckBox.isSelected());
                Intent intent = new Intent(CompreessDetailActivity.this, CompressSettingActivity.class);
                // Settings open with the current image's parent path and delete flag. The result
                // returns under REQUEST_CODE_SETTING.
                intent.putExtra(CompressSettingActivity.EXTRA_PATH,resultList.get(currentIndex).getParent());
                intent.putExtra(CompressSettingActivity.EXTRA_DELETE,resultList.get(currentIndex).isDelete());
                startActivityForResult(intent, REQUEST_CODE_SETTING);
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // Thumbnails scroll sideways in a single row.
        manager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        // The adapter is created here but attached in initData, after its items and click listener
        // are set.
        adapter = new CompressThumbAdapter(this);

        viewPager = (ViewPager) findViewById(R.id.vp_content);
        applyCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggled value is the selected state, not the checked state. Each tap flips
                // it.
                applyCheckBox.setSelected(!applyCheckBox.isSelected());
            }
        });
    }


    /**
     * Builds one bean per selected item from its fullPath and position, and appends it to
     * resultList. The bean at currentIndex is also marked current and fills the seek bar and
     * percentage label. Example: with three items and currentIndex 0, beans 0, 1 and 2 are added
     * and only bean 0 is current.
     */
    public void loadResults(){
        for (int i = 0; i < dataList.size(); i++) {
            CompressResultBean bean = new CompressResultBean(dataList.get(i).fullPath,i);
            resultList.add(bean);
            if(currentIndex==i){
                bean.setCurrent(true);
                // The bean is already in resultList at this point, so onProgressChanged, if it
                // fires, finds it at currentIndex.
                qualitySeekBar.setProgress(bean.getQuality());
                processText.setText(bean.getQuality()+"%");
            }
        }
    }
}
