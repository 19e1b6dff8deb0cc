/*
 * Shows a titled web page for either the user-experience program or the privacy policy, chosen by
 * the "protocol_type" extra that the two static start helpers set. onCreate looks up the views
 * first, then reads the intent and loads the matching string-resource URL into the WebView.
 * Tapping the title closes the screen.
 */
package com.my.file.free.function.privacy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.my.file.free.BaseActivity;
import com.my.file.free.R;
import com.my.file.free.util.ColorUtils;

public class UserProtocolActivity extends BaseActivity{

    private WebView webView;
    private TextView titleView;
    private boolean skipType = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_protocol);
        // initViews must run first, because readProtocolIntent writes to titleView and webView.
        initViews();
        readProtocolIntent();
    }

    private void readProtocolIntent() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if(bundle != null){
            // Type 1 means the user-experience page and type 2 the privacy policy. A missing extra
            // gives -1, which, like any other value, leaves the title and page unset.
            int protocolType = bundle.getInt("protocol_type", -1);
            skipType = bundle.getBoolean("skip_type", false);
            switch (protocolType){
                case 1:
                    String uep = ColorUtils.format(getString(R.string.user_protocol_user_experience));
                    titleView.setText(uep);
                    loadPage(getResources().getString(R.string.privacy_uep_plan_info_page));
                    break;
                case 2:
                    titleView.setText(R.string.user_protocol_privacy_policy);
                    loadPage(getResources().getString(R.string.about_law_url));
                    break;
                    default:
                        break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.activity_user_protocol_webview);
        titleView = (TextView) findViewById(R.id.search_title_name);
        // The title doubles as a close control, finishing the activity on tap.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadPage(String url) {
        // With no web view in the layout, the URL is silently skipped.
        if(webView != null){
            webView.loadUrl(url);
        }
    }

    /**
     * start user experience protocol activity
     */
    public static void startUserExperienceProtocol(Context context, boolean skipType) {
        // A null context launches nothing; type 1 selects the user-experience page in
        // readProtocolIntent.
        if (context != null) {
            Intent intent = new Intent(context, UserProtocolActivity.class);
            intent.putExtra("protocol_type", 1);
            intent.putExtra("skip_type", skipType);
            context.startActivity(intent);
        }
    }
    /**
     * start privacy policy activity
     */
    public static void startPrivacyPolicy(Context context, boolean skipType) {
        // A null context launches nothing; type 2 selects the privacy policy page in
        // readProtocolIntent.
        if (context != null) {
            Intent intent = new Intent(context, UserProtocolActivity.class);
            intent.putExtra("protocol_type", 2);
            intent.putExtra("skip_type", skipType);
            context.startActivity(intent);
        }
    }
}
