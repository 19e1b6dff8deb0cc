/*
 * Hidden test page for overriding the stored test user type, the buy channel and a float-ad
 * choice, and for launching sample screens. onCreate binds views and listeners first, then
 * applySavedState reads the stored user type, plus the user id and channel from AdConfigManager,
 * and mirrors them into the radio group and text fields. Radio picks and the confirm button write
 * the user type to PreferenceCache under key_ab_test_user. The buy-user buttons and the channel
 * confirm call BuyChannelManager.setBuyChannel, while the float-ad buttons store an int and a
 * reset flag that the next opening reads. The cancel button writes back the user type read at
 * start and closes the page.
 */
package com.my.file.free.function.about;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cs.bd.buychannel.BuyChannelSetting;
import com.cs.bd.buychannel.buyChannel.bean.UserTypeInfo;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.applock.activity.ApplockSuccessActivity;
import com.my.file.free.util.ScreenUtils;

import unnamed.AdConfigManager;
import unnamed.PreferenceCache;

public class ModifyTestActivity extends AppCompatActivity implements View.OnClickListener {

    String defaultTestId = "201702028000";

    private EditText userTypeEdit;
    private EditText channelEdit;

    private RadioGroup userTypeGroup;
    private RadioButton otherRadio;

    /**
     * Captured once in applySavedState; rollbackAll writes this start value back, so later saves
     * in the same session can be undone.
     */
    private String savedUserType;
    private String userIdText;
    private String channel;

    private Button openWifiColorButton;
    private Button closeWifiColorButton;
    private Button showDialogButton;
    private Button usbAdButton;
    private Button freeStorageAdButton;
    private Button applockAdButton;
    private EditText floatAdTypeEdit;
    private Button floatAdConfirmButton;
    private Button floatAdRecoverButton;

    private TextView buyUserText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_test);
        bindViews();

        // This must follow bindViews, because it fills views and checks radio buttons that
        // bindViews looks up and gives listeners.
        applySavedState();
    }

    private void applySavedState() {
        savedUserType = PreferenceCache.getInstance(this).getString("key_ab_test_user", "");
        userIdText = String.valueOf(AdConfigManager.getInstance().getUserId());
        channel = AdConfigManager.getInstance().getChannel();


        // With no stored type, the radio group and text field stay as the layout defines them.
        if (!TextUtils.isEmpty(savedUserType)) {
            otherRadio.setVisibility(View.GONE); //单独设置类型生效时，隐藏手动设置的RadioButton
            switch (savedUserType) {
                case "a":
                    // If the button was not already checked, check() fires the listener set in
                    // bindViews, which saves "a" again and shows its toasts; the same holds for b,
                    // c, d and z.
                    userTypeGroup.check(R.id.rb_hide_a);
                    userTypeEdit.setText("a");
                    break;
                case "b":
                    userTypeGroup.check(R.id.rb_hide_b);
                    userTypeEdit.setText("b");
                    break;
                case "c":
                    userTypeGroup.check(R.id.rb_hide_c);
                    userTypeEdit.setText("c");
                    break;
                case "d":
                    userTypeGroup.check(R.id.rb_hide_d);
                    userTypeEdit.setText("d");
                    break;
                case "z":
                    userTypeEdit.setText("z");
                    userTypeGroup.check(R.id.rb_hide_z);
                    break;

                default:
                    //其他类型
                    otherRadio.setText(savedUserType);
                    userTypeEdit.setText(savedUserType);
                    // The checked-change listener has no case for this button, so checking it
                    // saves nothing and shows no toast.
                    otherRadio.setChecked(true);
                    otherRadio.setVisibility(View.VISIBLE);
                    break;
            }
        }

        //初始化是否是付费用户显示
        if (!TextUtils.isEmpty(userIdText)) {
            // The id from AdConfigManager is shown in the buy-user text view, which the buy-user
            // buttons later overwrite with "true" or "false".
            buyUserText.setText(userIdText);
        }

        if (!TextUtils.isEmpty(channel)) {
            channelEdit.setText(channel);
        }
    }

    /**
     * The asserts below only run when Java assertions are enabled; otherwise a missing view would
     * fail at the next setOnClickListener call.
     */
    @SuppressWarnings("ConstantConditions")
    private void bindViews() {
        Button confirmIdButton = (Button) findViewById(R.id.btn_hide_page_is_buy_user);
        Button cancelIdButton = (Button) findViewById(R.id.btn_hide_page_is_not_buy_user);
        Button confirm2Button = (Button) findViewById(R.id.btn_all_confirm_back2);
        Button confirmUserTypeButton = (Button) findViewById(R.id.btn_user_type_confirm);
        Button confirmChannelTypeButton = (Button) findViewById(R.id.btn_hide_page_user_channel_confirm);

        Button confirm3Button = (Button) findViewById(R.id.btn_all_cancel_back);
        assert confirmIdButton != null;
        confirmIdButton.setOnClickListener(this);
        assert cancelIdButton != null;
        cancelIdButton.setOnClickListener(this);
        assert confirm2Button != null;
        confirm2Button.setOnClickListener(this);
        assert confirmUserTypeButton != null;
        confirmUserTypeButton.setOnClickListener(this);
        assert confirmChannelTypeButton != null;
        confirmChannelTypeButton.setOnClickListener(this);
        assert confirm3Button != null;
        confirm3Button.setOnClickListener(this);

        userTypeEdit = (EditText) findViewById(R.id.et_hide_page_user_type);
        channelEdit = (EditText) findViewById(R.id.et_hide_page_user_channel);
        buyUserText = (TextView) findViewById(R.id.tv_is_buy_user);

        userTypeGroup = (RadioGroup) findViewById(R.id.rg_hide_user_type);
        otherRadio = (RadioButton) findViewById(R.id.rb_hide_other);
        userTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // saveUserType shows a toast of its own, so each pick here produces two toasts,
                // one from saveUserType and one from this branch.
                switch (checkedId) {
                    case R.id.rb_hide_a:
                        saveUserType("a");
                        userTypeEdit.setText("a");
                        ScreenUtils.showToast(TheApplication.getContext(), "用户类型  a");
                        break;

                    case R.id.rb_hide_b:
                        saveUserType("b");
                        userTypeEdit.setText("b");
                        ScreenUtils.showToast(TheApplication.getContext(), "用户类型  b");
                        break;

                    case R.id.rb_hide_c:
                        saveUserType("c");
                        userTypeEdit.setText("c");
                        ScreenUtils.showToast(TheApplication.getContext(), "用户类型  c");
                        break;

                    case R.id.rb_hide_d:
                        saveUserType("d");
                        userTypeEdit.setText("d");
                        ScreenUtils.showToast(TheApplication.getContext(), "用户类型  d");
                        break;

                    case R.id.rb_hide_z:
                        saveUserType("z");
                        userTypeEdit.setText("z");
                        ScreenUtils.showToast(TheApplication.getContext(), "用户类型  z");
                        break;
                }
            }
        });

        openWifiColorButton = (Button) findViewById(R.id.btn_open_wifi_color);
        closeWifiColorButton = (Button) findViewById(R.id.btn_close_wifi_color);

        showDialogButton = (Button) findViewById(R.id.btn_show_dialog);
        usbAdButton = (Button) findViewById(R.id.btn_usb_ad);
        freeStorageAdButton = (Button) findViewById(R.id.btn_free_storage_ad);
        applockAdButton = (Button) findViewById(R.id.btn_applock_ad);

        openWifiColorButton.setOnClickListener(this);
        closeWifiColorButton.setOnClickListener(this);
        showDialogButton.setOnClickListener(this);
        usbAdButton.setOnClickListener(this);
        freeStorageAdButton.setOnClickListener(this);
        applockAdButton.setOnClickListener(this);

        floatAdTypeEdit = (EditText) findViewById(R.id.et_float_ad_type);
        floatAdConfirmButton = (Button) findViewById(R.id.btn_float_ad_type_confirm);
        floatAdRecoverButton = (Button) findViewById(R.id.btn_float_ad_type_recover);
        PreferenceCache preferenceCache =
                PreferenceCache.getInstance(TheApplication.getContext());
        // The flag defaults to true when it was never written, so on first use the field starts
        // empty. It becomes false only after saveFloatAdType has parsed a number.
        boolean needReset = preferenceCache.getBoolean("reset_float_ad_type", true);
        if (!needReset) {
            String chosenStr =
                    "" + preferenceCache.getInt("float_ad_type_chosen", 0);
            // For example, after saving "3" this shows "3"; after recoverFloatAdType sets the flag
            // again, the field opens empty even though 3 is still stored.
            floatAdTypeEdit.setText(chosenStr);
        }
        floatAdConfirmButton.setOnClickListener(this);
        floatAdRecoverButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_user_type_confirm:
                //强制存入小写
                saveUserType(userTypeEdit.getText().toString().toLowerCase());
                break;

            case R.id.btn_hide_page_is_buy_user:
                // The button passes a fixed string, which reportFbBuyUser turns back into a
                // boolean.
                reportFbBuyUser("true");
                buyUserText.setText("true");
                break;

            case R.id.btn_hide_page_is_not_buy_user:
                reportFbBuyUser("false");
                buyUserText.setText("false");
                break;

            case R.id.btn_hide_page_user_channel_confirm:
                // The text goes out unchanged, empty included, and reportBuyChannel always pairs
                // it with the userbuy types.
                reportBuyChannel(channelEdit.getText().toString());
                break;

            case R.id.btn_all_confirm_back2:
                finish();
                break;

            case R.id.btn_all_cancel_back:
                // Restores only the user type and then closes; buy-channel and float-ad changes
                // made here stay in place.
                rollbackAll();
                break;

            case R.id.btn_show_dialog:
                // Sends an install-referrer broadcast with a fixed referrer extra to receivers in
                // a single package.
                sendReferrerBroadcast();
                break;

            case R.id.btn_applock_ad:
                // Opens ApplockSuccessActivity directly with fixed arguments.
                ApplockSuccessActivity.start(this, 2,
                        false, false);
                break;

            case R.id.btn_float_ad_type_confirm:
                saveFloatAdType();
                break;

            case R.id.btn_float_ad_type_recover:
                recoverFloatAdType();
                break;
        }
    }

    private void recoverFloatAdType() {
        PreferenceCache preferenceCache =
                PreferenceCache.getInstance(TheApplication.getContext());
        // Only the flag changes; the stored int stays and no field is cleared, so the effect
        // appears when bindViews next reads the flag.
        preferenceCache.putBoolean("reset_float_ad_type", true);
    }

    private void saveFloatAdType() {
        PreferenceCache preferenceCache =
                PreferenceCache.getInstance(TheApplication.getContext());
        // Empty or non-numeric text stores nothing: the flag and the earlier chosen int stay.
        try {
            // The int is written before the flag is cleared, so when parsing throws, neither write
            // happens; for example, "12" stores 12 and "-1" is accepted as well.
            preferenceCache.putInt("float_ad_type_chosen",
                    Integer.parseInt(floatAdTypeEdit.getText().toString()));
            preferenceCache.putBoolean("reset_float_ad_type", false);
        } catch (NumberFormatException e) {
        }
    }

    private void sendReferrerBroadcast() {
        Intent referrerIntent = new Intent("com.android.vending.INSTALL_REFERRER");
        // setPackage restricts delivery to receivers in that one package.
        referrerIntent.setPackage("com.ace.network");
        referrerIntent.putExtra("referrer", "utm_send=wbqchchjlxh");
        sendBroadcast(referrerIntent);
    }

    /**
     * fb上报--付费用户/非付费用户
     *
     * @param reportContent
     */
    private void reportFbBuyUser(String reportContent) {
        // parseBoolean returns true only for "true" in any letter case; every other string, null
        // included, gives false.
        boolean buyUser = Boolean.parseBoolean(reportContent);
        // The channel is always "fb" from from_ga; buyUser decides the pair of user types, userbuy
        // with GA_USERBUY when true and organic with ORGNIC when false.
        com.cs.bd.buychannel.BuyChannelManager.getInstance(TheApplication.getAppContext())
                .setBuyChannel("fb", BuyChannelSetting.ChannelFrom.from_ga,
                        buyUser ? UserTypeInfo.FirstUserType.userbuy : UserTypeInfo.FirstUserType.organic,
                        buyUser ? UserTypeInfo.SecondUserType.GA_USERBUY : UserTypeInfo.SecondUserType.ORGNIC, "", null,"","");
    }

    /**
     * 保存用户类型
     *
     * @param idText
     */
    private void saveUserType(String idText) {
        ScreenUtils.showToast(getApplicationContext(), idText);

        // applySavedState reads this key and rollbackAll writes it, so a value saved here decides
        // which radio button the next opening checks.
        PreferenceCache.getInstance(this).putString("key_ab_test_user", idText);
    }

    /**
     * fb上报--修改channel
     *
     * @param idText
     */
    private void reportBuyChannel(String idText) {
        // Whatever channel text is given, the user types are fixed at userbuy and GA_USERBUY.
        com.cs.bd.buychannel.BuyChannelManager.getInstance(TheApplication.getAppContext())
                .setBuyChannel(idText, BuyChannelSetting.ChannelFrom.from_ga,
                        UserTypeInfo.FirstUserType.userbuy, UserTypeInfo.SecondUserType.GA_USERBUY, "", null,"","");
    }

    /**
     * 回滚用户类型并退出
     *
     */
    private void rollbackAll() {
        // If no type was stored when the page opened, nothing is written, so a type saved during
        // this session is kept even after rolling back.
        if (!TextUtils.isEmpty(savedUserType)) {
            PreferenceCache.getInstance(this).putString("key_ab_test_user", savedUserType);
        }

        ScreenUtils.showToast(getApplicationContext(), "已回滚所有数据");
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
