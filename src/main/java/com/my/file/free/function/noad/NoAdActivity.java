/*
 * Lists ad-removal subscriptions and starts a purchase when one is tapped. onCreate builds a list
 * with a header holding the titles and a close button, and a footer that buys the first product.
 * It fills the adapter from the billing manager's cached subscription list or, when that list is
 * empty, initializes billing and fills the adapter in the callback. A successful purchase posts
 * AdsRemovedEvent, sets the application-wide adsRemoved flag, and turns ads off in the ad loader.
 * Activity results are handed to the billing manager in onActivityResult. Opening the screen, each
 * purchase tap and closing the screen are reported as statistics.
 */
package com.my.file.free.function.noad;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.util.Logger2;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import unnamed.AdLoader;
import unnamed.BillingCallback;
import unnamed.GooglePayManager;
import unnamed.PayCallback;
import unnamed.SkuInfo;
import unnamed.StatisticsBean;
import unnamed.StatisticsReporter;
import unnamed.StringUtil;

public class NoAdActivity extends AppCompatActivity {

    private View progressView;
    private ProductAdapter adapter;
    private ListView listView;
    private TextView errorView;
    private View adTitleView;
    private View adTitleSrcView;
    private View footerView;

    /**
     * Id and currency code of the first cached product, read before the list is reversed; the
     * footer click buys this product. productName holds the currency code.
     */
    private String productId;
    private String productName;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noad);

        listView = (ListView) findViewById(R.id.list);
        errorView = (TextView) findViewById(R.id.erro);
        progressView = findViewById(R.id.progress);


        View headView = View.inflate(this, R.layout.activity_noad_head, null);
        adTitleView = headView.findViewById(R.id.no_adstit);
        adTitleSrcView = headView.findViewById(R.id.no_adstit_src);
        View close = headView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        footerView = LayoutInflater.from(this).inflate(R.layout.activity_noad_foot,listView,false);
        footerView.findViewById(R.id.foot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                purchaseProduct(productId, productName);
                logStatistic("c000_tool_tad3day");
            }
        });
        // The footer stays hidden until it is known whether products are available and whether
        // isHasFree is set.
        footerView.setVisibility(View.GONE);

        // Header and footer are wrapped around the adapter, so item positions passed to the click
        // listener include the header.
        listView.addHeaderView(headView);
        listView.addFooterView(footerView);


        adapter = new ProductAdapter();
        listView.setAdapter(adapter);

        List<SkuInfo> skuInfos = GooglePayManager.getInstance().getSubscriptionList();
        if (skuInfos !=null && skuInfos.size() != 0){

            productId = skuInfos.get(0).getProductId();
            productName = skuInfos.get(0).getCurrencyCode();

            progressView.setVisibility(View.GONE);
            // Products are displayed in the reverse of the billing manager's order.
            Collections.reverse(skuInfos);
            adapter.setProducts(skuInfos);
            // The footer is shown only when isHasFree is false.
            if (GooglePayManager.getInstance().isHasFree()){
                footerView.setVisibility(View.GONE);
            }else {
                footerView.setVisibility(View.VISIBLE);
            }
        }else {
            // With no cached products, the spinner stays visible and billing is initialized so the
            // list can be filled from onSkuList.
            progressView.setVisibility(View.VISIBLE);
            loadProducts();
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                try {
                    // The adapter here is the ListView's wrapping adapter, which maps i past the
                    // header. A tap on the header or footer yields no SkuInfo, and the exception
                    // that follows is caught, so those taps are ignored.
                    SkuInfo item = (SkuInfo)adapterView.getAdapter().getItem(i);
                    String productId = item.getProductId();
                    String currency = item.getCurrencyCode();
                    purchaseProduct(productId, currency);

                    // The statistic id depends on the product id. Other products are still bought
                    // but not logged.
                    if (productId.equals("myfile_adsfree_monthly_test")){
                        logStatistic("c000_tool_tad1");
                    }else if (productId.equals("myfile_adsfree_quarterly_test")){
                        logStatistic("c000_tool_tad3");
                    }else if (productId.equals("myfile_adsfree_yearly_test")){
                        logStatistic("c000_tool_tad12");
                    }
                }catch (Exception e){

                }
            }
        });

        logStatistic("c000_tool_tadplay");
    }

    private void purchaseProduct(String productId, String productCurrency) {
        // Does nothing when the product id or the currency code is empty.
        if (StringUtil.isEmpty(productId) || StringUtil.isEmpty(productCurrency)){
            return;
        }

        GooglePayManager.getInstance().purchaseSubscription(this, 200, productId, productCurrency, new PayCallback() {
            @Override
            public void onSuccess() {
                //发送去除广告的事件
                EventBus.getDefault().post(new AdsRemovedEvent());
                // Application-wide flag, also read by NoAdDialogManager to skip its dialog.
                TheApplication.adsRemoved = true;
                //广告开关移除广告
                AdLoader.getInstance().disableAds();
            }

            @Override
            public void onFailure() {

            }
        });

    }

    /**
     * onResult only hides the spinner. onSkuList fills the adapter and sets footer visibility the
     * same way onCreate does. onError hides the footer and both header titles and shows the error
     * code.
     */
    private void loadProducts() {

        GooglePayManager.getInstance().initGooglePay(new BillingCallback(){
            @Override
            public void onResult(final boolean success) {
                NoAdActivity.this.progressView.setVisibility(View.GONE);
            }

            @Override
            public void onSkuList(List<SkuInfo> skuDetails) {
                Collections.reverse(skuDetails);
                adapter.setProducts(skuDetails);
                progressView.setVisibility(View.GONE);
                if (GooglePayManager.getInstance().isHasFree()){
                    if (footerView != null){
                        footerView.setVisibility(View.GONE);
                    }
                }else {
                    if (footerView != null){
                        footerView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(String code) {
                if (footerView != null) {
                    footerView.setVisibility(View.GONE);
                }

                if (listView != null) {
                    listView.setVelocityScale(8);
                }

                // The error text is replaced only when the returned code is non-empty.
                if (errorView != null && !StringUtil.isEmpty(code)) {
                    errorView.setText(code);
                }

                if (adTitleView != null) {
                    adTitleView.setVisibility(View.GONE);
                }

                if (adTitleSrcView != null) {
                    adTitleSrcView.setVisibility(View.GONE);
                }
            }
        }, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded so the billing manager can complete the purchase flows it
        // started.
        GooglePayManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reports the id through the statistics reporter and also writes it to the local log.
     */
    private void logStatistic(String operateId) {
        StatisticsBean statBean = StatisticsBean.create();
        statBean.operateId = operateId;

        StatisticsReporter.reportStatistics(statBean);
        Logger2.log("CategoryStatistics", operateId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logStatistic("c000_tool_tade");
    }
}
