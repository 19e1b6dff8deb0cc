/*
 * Plays a timed progress animation and then switches to a completion screen. A background thread
 * wakes every 10 ms and posts message 101 to progressHandler. On the main thread, the handler
 * draws progressCount on the ArcProgress and increments it. Once the count reaches the maximum of
 * 260, the handler hides the progress views and fades in the check mark, and the result texts
 * appear when that fade ends. The progress follows only this counter, not any compression work in
 * this class. A blinking "compressing" label runs on objectAnimator, which onDestroy cancels.
 */
package com.my.file.free.function.compress;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.file.free.BaseActivity;
import com.my.file.free.R;
import com.my.file.free.function.compress.widget.ArcProgress;
import com.my.file.free.function.compress.widget.FullPointView;
import com.my.file.free.function.transfer.AnimatorEndAdapter;
import com.my.file.free.ui.view.SearchTitleView;

public class CompressResultActivity extends BaseActivity {

    private SearchTitleView titleView;
    private FullPointView fullPointView;
    private ImageView okImage;
    private TextView resultText,detailText,saveText,compressingText;
    private ObjectAnimator objectAnimator;
    /**
     * Makes sure the switch to the completion views happens only once, even if more messages
     * arrive after the count reaches the maximum.
     */
    private boolean completeShown = false;
    ArcProgress arcProgress;
    /**
     * Only progressHandler increments this, on the main thread, while the worker thread's loop
     * condition reads it; volatile makes each new value visible to that loop.
     */
    volatile int progressCount=0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compressresult);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }
        super.onDestroy();
    }

    private void initData(){

    }

    private void initViews() {

        titleView=(SearchTitleView)findViewById(R.id.search_title);
        titleView.setTitleName(getString(R.string.photocompression));
        titleView.setDisplayVisibility(false);
        titleView.setSortVisibility(false);
        titleView.setSearchIconVisibility(false);

        arcProgress=(ArcProgress)findViewById(R.id.progress);
        fullPointView=(FullPointView)findViewById(R.id.point);
        fullPointView.start();
        fullPointView.setVisibility(View.VISIBLE);
        // With a maximum of 260 steps at one step per 10 ms tick, the arc fills in about 2.6
        // seconds plus message delivery time.
        arcProgress.setMax(260);
        arcProgress.setVisibility(View.VISIBLE);

        // 每 10ms 推进一次进度，直到达到最大值
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop can post a few extra messages after the last increment, because the
                // check here and the increment in the handler run on different threads; the
                // handler ignores them through completeShown.
                while (progressCount < arcProgress.getMax()) {
                    try {
                        Thread.sleep(10);
                        progressHandler.sendEmptyMessage(101);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

        compressingText=(TextView)findViewById(R.id.tv_comp);
        // Alpha goes from 1 to 0 to 1 in 300 ms and restarts without end, so the label blinks
        // until onDestroy cancels it.
        objectAnimator = ObjectAnimator.ofFloat(compressingText, "alpha", 1, 0, 1);
        objectAnimator.setDuration(300);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.setRepeatMode(ValueAnimator.RESTART);
        objectAnimator.start();
        compressingText.setVisibility(View.VISIBLE);


        okImage=(ImageView)findViewById(R.id.iv_comp_ok);
        okImage.setVisibility(View.GONE);

        resultText=(TextView)findViewById(R.id.tv_result);
        resultText.setVisibility(View.GONE);

        detailText=(TextView)findViewById(R.id.tv_detail);
        detailText.setVisibility(View.GONE);

        saveText=(TextView)findViewById(R.id.tv_save);
        saveText.setVisibility(View.GONE);

    }

    private Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (progressCount >= arcProgress.getMax()){
                if (!completeShown) {
                    completeShown = true;
                    hideProgressViews();
                    showCompleteViews();
                }
            }else {
                arcProgress.setProgress(progressCount);
                progressCount++;
            }
            return false;
        }
    });

    private void hideProgressViews() {
        compressingText.setVisibility(View.GONE);
        fullPointView.setVisibility(View.GONE);
        arcProgress.setVisibility(View.GONE);
    }

    private void showCompleteViews() {
        // The check mark is made visible before its fade starts from alpha 0, and the three result
        // texts are revealed only in the end callback of that 300 ms fade.
        okImage.setVisibility(View.VISIBLE);
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(okImage, "alpha", 0,1);
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(okImage, "alpha", 0,1);
        objectAnimator1.setDuration(300);
        objectAnimator1.start();
        objectAnimator1.addListener(new AnimatorEndAdapter(){
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                resultText.setVisibility(View.VISIBLE);
                detailText.setVisibility(View.VISIBLE);
                saveText.setVisibility(View.VISIBLE);
            }
        });
    }
}
