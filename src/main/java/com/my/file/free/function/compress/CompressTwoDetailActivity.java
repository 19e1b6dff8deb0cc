/*
 * Builds the per-picture compression screen from the current selection. initData turns each
 * selected file into a CompressResultBean whose position is its index, and the ViewPager and the
 * horizontal thumbnail strip share that one list. Swiping the pager updates the "n/total"
 * indicator and scrolls to and highlights the matching thumbnail. Tapping a thumbnail moves the
 * pager, and both paths record the index in currentIndex. The quality seek bar writes its value
 * into the bean at currentIndex and shows it as a percentage; releasing the bar only shows a
 * toast. The compress label opens CompreessDetailActivity.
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
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.base.adapter.ItemClickListener;
import com.my.file.free.function.compress.bean.CompressResultBean;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.ui.view.SearchTitleView;
import com.my.file.free.util.ScreenUtils;
import com.my.file.free.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.CompressPagerAdapter;
import unnamed.CompressThumbAdapter;

public class CompressTwoDetailActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private ArrayList<BaseDataBean> selectedItems;
    private CompressPagerAdapter pagerAdapter;
    private RecyclerView thumbList;
    private SearchTitleView titleView;
    private CompressThumbAdapter thumbAdapter;
    private List<CompressResultBean> compressResults;
    private int currentIndex;
    private TextView compressText,processText,sizeText,indicatorText;
    private ImageView settingIcon;
    private AppCompatSeekBar qualitySeekBar;
    private CheckBox applyCheckBox;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compressdetail);

        titleView=(SearchTitleView)findViewById(R.id.search_title);
        titleView.setTitleName(getString(R.string.photocompression));
        titleView.setDisplayVisibility(false);
        titleView.setSortVisibility(false);
        titleView.setSearchIconVisibility(false);

        // initViews must run before initData, because fillResults and initData use the seek bar,
        // text views, thumbnail adapter and pager that initViews looks up.
        initViews();
        initData();
    }

    private void initData(){
        compressResults=new ArrayList<>();
        // getSelectedItems returns a new list, so later changes to the selection do not change
        // this screen's list.
        selectedItems= CompressSelectionManager.getInstance().getSelectedItems();
        currentIndex=0;
        fillResults();

        if(thumbAdapter!=null){
            thumbAdapter.setItems(compressResults);
        }
        // The indicator starts at "1/size", for example "1/4" for four selected files; with an
        // empty selection it reads "1/0".
        indicatorText.setText("1"+"/"+compressResults.size());
        pagerAdapter=new CompressPagerAdapter(compressResults);
        viewPager.setAdapter(pagerAdapter);
    }

    private void initViews() {
        thumbList=(RecyclerView) findViewById(R.id.rv);
        ViewGroup.LayoutParams params=thumbList.getLayoutParams();
        // Fixes the thumbnail strip at 60 dp high and full width, with ScreenUtils converting the
        // height to pixels.
        params.height= ScreenUtils.dpToPx(60);
        params.width=ViewGroup.LayoutParams.MATCH_PARENT;
        thumbList.setLayoutParams(params);

        compressText=(TextView)findViewById(R.id.tv_compress);
        compressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CompressTwoDetailActivity.this, CompreessDetailActivity.class));
            }
        });
        settingIcon=(ImageView) findViewById(R.id.iv_setting);
        qualitySeekBar=(AppCompatSeekBar) findViewById(R.id.id_seek);
        applyCheckBox=(CheckBox)findViewById(R.id.iv_apply);
        processText=(TextView)findViewById(R.id.tv_process);
        sizeText=(TextView)findViewById(R.id.tv_size);
        indicatorText=(TextView)findViewById(R.id.indicator);



        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        thumbList.setLayoutManager(layoutManager);
        thumbAdapter=new CompressThumbAdapter(this);
        if(thumbList!=null){
            thumbList.setAdapter(thumbAdapter);
        }

        viewPager = (ViewPager)findViewById(R.id.vp_content);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // For example, with 4 pictures, moving to position 2 shows "3/4", scrolls the
                // strip to thumbnail 2 and marks it selected.
                currentIndex=position;
                if(indicatorText!=null){
                    indicatorText.setText((position+1)+"/"+compressResults.size());
                }

                if(thumbList!=null){
                    thumbList.smoothScrollToPosition(position);
                }

                if(thumbAdapter!=null){
                    thumbAdapter.setSelectedPosition(position);
                }
            }
        });

        thumbAdapter.setItemClickListener(new ItemClickListener<CompressResultBean>(){
            @Override
            public void onItemClick(CompressResultBean resultBean, int position) {
                currentIndex=position;
                // setCurrentItem fires onPageSelected when the page changes, and that listener
                // then updates the indicator and the strip.
                viewPager.setCurrentItem(currentIndex);
            }
        });

        qualitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The bounds check skips the write when currentIndex has no bean, as with an empty
                // selection. The progress value is stored directly as the quality, so 80 means
                // 80%.
                if(currentIndex<compressResults.size()){
                    compressResults.get(currentIndex).setQuality(i);
                }
                processText.setText(i+"%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // This only shows a toast with the released value; no compression is started here.
                ToastUtils.show("开始压缩 "+seekBar.getProgress()+"%");
            }
        });
    }

    public void fillResults(){
        for(int i=0;i<selectedItems.size();i++){
            // The index i becomes the bean's position, the same number CompressDetailFragment
            // compares against the position in quality events.
            CompressResultBean resultBean=new CompressResultBean(selectedItems.get(i).fullPath,i);
            compressResults.add(resultBean);
            // Only the bean at currentIndex, which initData sets to 0, is marked current, and its
            // quality sets the seek bar. If that changes the bar's value, setProgress calls
            // onProgressChanged, which writes the same value back into this bean because the bean
            // is already in the list.
            if(currentIndex==i){
                resultBean.setCurrent(true);
                qualitySeekBar.setProgress(resultBean.getQuality());
                processText.setText(resultBean.getQuality()+"%");
            }
        }
    }
}
