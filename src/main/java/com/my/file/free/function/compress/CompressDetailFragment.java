/*
 * Shows one picture's compression result on a lazily shown page and runs that picture's
 * compression job. The arguments carry a CompressResultBean under "data", which initData reads
 * back; the first time the page becomes visible, startCompression runs a CompressTask on the
 * shared thread pool. A CompressQualityEvent whose position matches the bean's position restarts
 * the job with the new quality. Each result or error is reported back as a ProgressEvent carrying
 * the bean's position. The fragment is registered on the app event bus from onCreate to onDestroy,
 * so quality events reach it even while its page is off screen.
 */
package com.my.file.free.function.compress;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.eventbus.CompressQualityEvent;
import com.my.file.free.eventbus.ProgressEvent;
import com.my.file.free.function.compress.bean.CompressResultBean;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.CompressCallback;
import unnamed.CompressTask;
import unnamed.LazyFragment;
import unnamed.ThreadPoolManager;

public class CompressDetailFragment extends LazyFragment {
    private ImageView imageView;
    private String tag=getClass().getSimpleName();
    private CompressResultBean resultBean;
    private CompressTask compressTask;
    private CompressCallback taskCallback;

    /**
     * The bean goes into the arguments Bundle as a Serializable, and initData reads it back under
     * the same "data" key.
     */
    public static CompressDetailFragment newInstance(CompressResultBean resultBean){
        CompressDetailFragment fragment=new CompressDetailFragment();
        Bundle bundle=new Bundle();
        bundle.putSerializable("data",resultBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initData() {
        if(getArguments()!=null){
            resultBean=(CompressResultBean)getArguments().getSerializable("data");
        }
    }

    @Override
    protected void onInvisible() {

    }

    @Override
    protected void onFirstVisible() {
        startCompression();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CompressQualityEvent event) {
        // Every detail page receives each quality event, and only the page whose bean position
        // equals the event's position reacts; an event for position 2 changes nothing on pages 0
        // and 1.
        if (resultBean.getPosition() == event.getPosition()){
            resultBean.setQuality(event.getQuality());
            startCompression();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TheApplication.getEventBus().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TheApplication.getEventBus().unregister(this);
    }

    @Override
    protected View inflateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_compresspic,container,false);
        imageView=(ImageView)view.findViewById(R.id.iv_big);
        return view;
    }

    /**
     * The callback is built once and shared by every later task, so it always writes into the same
     * resultBean and imageView. A running task is stopped before its replacement is created, and
     * start() is called before the task is handed to the executor.
     */
    public void startCompression() {
        if (compressTask == null) {
            taskCallback = new CompressCallback(){
                @Override
                public void onComplete() {
                    resultBean.setCompress(false);
                    imageView.setVisibility(View.GONE);
                }

                @Override
                public void onResult(String path) {
                    imageView.setVisibility(View.VISIBLE);
                    //正在显示并且图片控件存在并且保存的路径跟需要显示的路径一样
                    if(visible && imageView != null && getActivity() != null
                            && path.equals(resultBean.getTarget())){
                        // Glide loads only when the page is visible and the finished path is still
                        // the bean's current target, so output from an older quality setting is
                        // not drawn.
                        Glide.with(getActivity()).load(path).into(imageView);
                        resultBean.setCompress(true);
                    }
                    // File.length() returns 0 when the file does not exist, so a missing output is
                    // reported with size 0.
                    TheApplication.getEventBus().post(new ProgressEvent(resultBean.getPosition(),new File(path).length()));
                }

                @Override
                public void onError(Throwable e, String path) {
                    // Errors post a ProgressEvent with no size, using the one-argument
                    // constructor.
                    TheApplication.getEventBus().post(new ProgressEvent(resultBean.getPosition()));
                    resultBean.setCompress(false);
                }
            };
            compressTask = new CompressTask(resultBean,taskCallback);
        } else {
            compressTask.stop();
            compressTask = new CompressTask(resultBean,taskCallback);
        }
        compressTask.start();
        ThreadPoolManager.getInstance().getExecutor().execute(compressTask);
    }

}
