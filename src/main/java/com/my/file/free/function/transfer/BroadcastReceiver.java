/*
 * Dispatches ad-related and new-transfer broadcasts to two optional listeners. createFilter builds
 * the matching IntentFilter according to the receiver type chosen at construction, and onReceive
 * compares the action against five strings and forwards the extras to whichever listener is set.
 */
package com.my.file.free.function.transfer;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import unnamed.FlashLog;

/**
 * 广播监听类
 */
public class BroadcastReceiver extends android.content.BroadcastReceiver {

    public enum ReceiverType{
        AD_REFRESH,
        START_NEW_TRANSFER
    }

    /**
     * Used only to supply the package name as the filter category.
     */
    private Context context;

    private ReceiverType receiverType;

    public BroadcastReceiver(Context context, ReceiverType receiverType){
        this.context = context;
        this.receiverType = receiverType;
        FlashLog.log("测试", "注册广告");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts arriving with a null intent, an empty action or no listener set for that
        // action are dropped without notice.
        if(intent != null){
            String action = intent.getAction();
            if(!TextUtils.isEmpty(action)){
                if("android.intent.action.VIEW_REFRESH_ON_AD_ADED".equals(action)){
                    //广告添加成功
                    if(adListener != null){
                        // An intent without the ad_virtual_id extra is reported with id 0.
                        int virtualId = intent.getIntExtra("ad_virtual_id", 0);
                        adListener.onAdAdded(virtualId);
                    }
                }else if ("android.intent.action.adload_failed".equals(action)){
                    //广告加载失败
                    if(adListener != null){
                        int virtualId = intent.getIntExtra("ad_virtual_id", 0);
                        adListener.onAdLoadFailed(virtualId);
                    }

                } else if("android.intent.action.VIEW_REFRESH_ON_AD_LOADED".equals(action)){
                    //广告加载完成并刷新用户界面
                    if(adListener != null){
                        int virtualId = intent.getIntExtra("ad_virtual_id", 0);
                        adListener.onAdLoaded(virtualId);
                    }
                }else if("return_to_homepage_from_portal_page".equals(action)){
                    //从门户页返回首页
                    if(adListener != null){
                        adListener.onReturnHomepage();
                    }
                }else if("new_transfer_task".equals(action)){
                    FlashLog.print("测试ACTION_NEW_TRANSFER_TASK_MSG");
                    if(transferListener != null){
                        // An intent without the transfer_packno extra is reported with pack number
                        // 0.
                        long packNo = intent.getLongExtra("transfer_packno", 0);
                        FlashLog.print("测试packNo = " + packNo);
                        transferListener.onNewTransfer(packNo);
                    }
                }
            }
        }
    }

    /**
     * Only one of the two action groups is added, depending on receiverType.
     */
    public IntentFilter createFilter(){
        IntentFilter filter = new IntentFilter();
        if(receiverType == ReceiverType.AD_REFRESH){
            filter.addAction("android.intent.action.VIEW_REFRESH_ON_AD_ADED");
            filter.addAction("android.intent.action.VIEW_REFRESH_ON_AD_LOADED");
            filter.addAction("return_to_homepage_from_portal_page");
        }

        if(receiverType == ReceiverType.START_NEW_TRANSFER){
            filter.addAction("new_transfer_task");
        }

        // The package name is added as a category, so a broadcast carrying any other category
        // fails to match.
        filter.addCategory(context.getPackageName());
        return filter;
    }

    private AdRefreshListener adListener;

    public void setAdListener(AdRefreshListener adListener){
        this.adListener = adListener;
    }

    private TransferTaskListener transferListener;

    public void setTransferListener(TransferTaskListener transferListener) {
        this.transferListener = transferListener;
    }

    /**
     * 广告加载监听接口
     */
    public interface AdRefreshListener{

        //广告添加成功
        void onAdAdded(int virtualId);

        //广告加载失败
        void onAdLoadFailed(int virtualId);

        //广告加载完成
        void onAdLoaded(int virtualId);

        //从门户页返回首页
        void onReturnHomepage();

    }

    public interface TransferTaskListener{
        void onNewTransfer(long packNo);
    }

}
