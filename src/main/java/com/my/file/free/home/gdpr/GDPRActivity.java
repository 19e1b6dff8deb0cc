/*
 * Shows the GDPR consent page and sends the user to the next screen based on their choice. The
 * body text ends in a clickable span that opens the privacy policy. Accepting opens
 * GDPRSucessActivity. Declining opens one of two disagree screens, chosen from the application's
 * old-user and agreed flags. Either choice finishes this page, so Back does not return to it.
 */
package com.my.file.free.home.gdpr;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.privacy.UserProtocolActivity;
import com.my.file.free.home.gdpr.newuser.GDPRNewUserDisagreeActivity;
import com.my.file.free.home.gdpr.olduser.GDPROldUserDisagreeActivity;

import unnamed.GdprManager;

public class GDPRActivity extends GDPRBaseActivity {

    private TextView contentView;

    @Override
    protected void initViews() {
        // The base class inflates getLayoutId() before calling initViews, so this lookup finds the
        // inflated view.
        contentView = (TextView) findViewById(R.id.content_src);
        String sourceStr = getResources().getString(R.string.gdpr_content);
        SpannableString spannableString = new SpannableString(sourceStr);
        // The span runs from length-15 up to, but not including, length-1. For a 100-character
        // string that is characters 85 to 98, so the final character is left out of the link.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#333333"));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                UserProtocolActivity.startPrivacyPolicy(GDPRActivity.this, true);
            }
        }, spannableString.length() - 15, spannableString.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        contentView.setText(spannableString);
        // A transparent highlight stops the tapped link from being shaded, and LinkMovementMethod
        // is needed for the ClickableSpan to receive taps at all.
        contentView.setHighlightColor(Color.TRANSPARENT);
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GDPRActivity.this, GDPRSucessActivity.class);
                startActivity(intent);
                GDPRActivity.this.finish();
            }
        });
        findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either flag sends the user to the old-user screen; only a user who is neither
                // old nor agreed reaches the new-user screen.
                boolean uesrAgreed = TheApplication.getInstance().isOldUser() || TheApplication.getInstance().isGdprAgreed();
                if (!uesrAgreed) {
                    Intent intent = new Intent(GDPRActivity.this, GDPRNewUserDisagreeActivity.class);
                    startActivity(intent);
                    GDPRActivity.this.finish();
                } else {
                    Intent intent = new Intent(GDPRActivity.this, GDPROldUserDisagreeActivity.class);
                    startActivity(intent);
                    GDPRActivity.this.finish();
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        // GDPRBaseActivity.onCreate calls this once per creation, so the page-shown notice fires
        // each time the activity is created, including recreation.
        GdprManager.getInstance().onGdprPageShown();
        return R.layout.activity_agpr;
    }
}
