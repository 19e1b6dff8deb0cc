/*
 * Lets the user edit the transfer nickname and pick an avatar, then writes both into
 * TransferSession. setupViews loads the current name from shared preferences, with the session
 * name as the fallback. It also loads the avatar from the session's head index. Typed text passes
 * through nameFilter and a 12-character LengthFilter. A TextWatcher then trims the text until its
 * weighted length, with Chinese characters counted as three, is 12 or less. Clicking a grid tile
 * changes the preview and records selectedHead. The save click reads the text field and
 * selectedHead, stores them, and returns result 200.
 */
package com.my.file.free.function.transfer.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.transfer.bean.AvatarIconResolver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.TransferSession;

/**
 * 传输助手-个人信息修改页面
 */
public class PersonalInformationActivity extends AppCompatActivity implements TextView.OnEditorActionListener {

    private EditText nameEditText;
    private ImageView logoView;
    /**
     * 保存按钮
     */
    private MenuItem saveMenuItem;
    /**
     * 昵称
     */
    private String userName;
    private GridView headGridView;
    /**
     * 选中的头像ID
     */
    private int selectedHead = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_personal_information);
        setupViews();
    }

    /**
     * 控制View的显示与事件。
     */
    private void setupViews() {
        // The back arrow finishes without writing anything, so the name and avatar chosen here are
        // dropped.
        findViewById(R.id.iv_main_action_bar_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //点击保存
        findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // An empty nickname aborts the save entirely: neither the name nor the avatar is
                // written, and the screen stays open.
                if (TextUtils.isEmpty(nameEditText.getText())) {
                    return;
                }
                TransferSession.getInstance().setUserName(nameEditText.getText().toString());
                // selectedHead stays -1 until a tile is clicked, so the session's head index is
                // replaced only by a clicked tile whose position is 0 through 7; otherwise the
                // previous index is kept.
                if(selectedHead>=0 && selectedHead<8)
                TransferSession.getInstance().setHeadIndex(selectedHead);
                // Result code 200 tells the caller the profile was saved; leaving by the back
                // arrow sets no result.
                setResult(200);
                finish();
            }
        });

        nameEditText = (EditText) findViewById(R.id.edt_name);
        // Mode 0 is private mode; when the "userName" key is absent, the current session name
        // becomes the default.
        userName= TheApplication.getInstance().getSharedPreferences("sp_user_name", 0).getString("userName", TransferSession.getInstance().getUserName());
        nameEditText.setText(userName);
        // Puts the cursor after the loaded name, so typing appends and the watcher's cursor-based
        // deletion starts from the end.
        nameEditText.setSelection(userName.length());
        // Filters run in array order: nameFilter strips disallowed characters first, then
        // LengthFilter caps the raw character count at 12, and the watcher below adds the weighted
        // limit.
        nameEditText.setFilters(new InputFilter[] { nameFilter, new InputFilter.LengthFilter(12) });

        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String name = s.toString();
                // Empty text hides the save item and any other text shows it; both branches check
                // for null because saveMenuItem may not have been assigned.
                if (TextUtils.isEmpty(name)) {
                    if (saveMenuItem != null) {
                        saveMenuItem.setVisible(false);
                    }
                } else {
                    if (saveMenuItem != null) {
                        saveMenuItem.setVisible(true);
                    }
                    int chinese = countChineseChars(name);
                    // Example: "ab" plus four Chinese characters gives letter 2 and chinese 4, so
                    // the weighted length is 2 + 12 = 14 > 12 and one character is removed; with
                    // three left it is 2 + 9 = 11 and trimming stops.
                    int letter = name.length() - chinese;

                    // 汉字按三个长度计算
                    int length = letter + chinese * 3;
                    if (length > 12) {
                        // Deleting fires this watcher again. Removing the character before the
                        // cursor therefore repeats until the weighted length is at most 12.
                        int end = nameEditText.getSelectionEnd();
                        // A selection end of -1 (no cursor) or one past the text falls back to
                        // deleting the last character.
                        if (end <= 0 || end > s.length()) {
                            end = s.length();
                        }
                        s.delete(end - 1, end);
                    }
                }

            }
        });

        nameEditText.setOnEditorActionListener(this);

        logoView = (ImageView) findViewById(R.id.iv_user_logo);
        // The preview starts from the session's stored head index, drawn as the background; that
        // index must lie within AvatarIconResolver.headIds.
        logoView.setBackgroundResource(AvatarIconResolver.headIds[TransferSession.getInstance().getHeadIndex()]);

        headGridView = (GridView)findViewById(R.id.head_gridview);
        headGridView.setAdapter(new HeadAdapter());
    }

    /**
     * 只保留字母、数字和汉字
     */
    InputFilter nameFilter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            String s = source.toString();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (Pattern.compile("[a-zA-Z0-9\u4e00-\u9fa5]").matcher("" + c).matches()) {
                    sb.append(c);
                }
            }

            return sb;
        }
    };

    /**
     * Counts single characters in the same CJK range, one per find() match: "ab中文" gives 2, and an
     * empty string gives 0.
     */
    public static int countChineseChars(String str) {
        int count = 0;

        String regex="[\u4E00-\u9FA5]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        while(m.find()){
            count ++;
        }
        return count;
    }

    /**
     * Shows one grid tile per entry of AvatarIconResolver.headIds; getItem and getItemId both just
     * return the position.
     */
    class HeadAdapter extends BaseAdapter{
        private int[] headResources = AvatarIconResolver.headIds;

        private LayoutInflater inflater;

        public HeadAdapter(){
            inflater=LayoutInflater.from(PersonalInformationActivity.this);
        }

        @Override
        public int getCount() {
            return headResources.length;
        }

        @Override
        public Object getItem(int postion) {
            return postion;
        }

        @Override
        public long getItemId(int postion) {
            return postion;
        }

        /**
         * Rows are reused through the holder tag, and the click listener is attached again on
         * every bind, so a recycled view reports the position it now shows. A click sets the
         * preview's image over the background set in setupViews, and records selectedHead, which
         * is stored only on save.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HeadHolder holder;
            if (convertView==null){
                convertView=inflater.inflate(R.layout.item_head,null);
                holder=new HeadHolder();
                holder.headImage=(ImageView)convertView.findViewById(R.id.iv_head_shape);
                convertView.setTag(holder);
            }else{
                holder=(HeadHolder)convertView.getTag();
            }
            holder.headImage.setImageResource(headResources[position]);
            convertView.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    logoView.setImageResource(headResources[position]);
                    selectedHead=position;
                }
            });
            return convertView;
        }
    }

    /**
     * Caches the tile's ImageView so reused rows skip findViewById.
     */
    public static class HeadHolder{
        ImageView headImage;
    }

    /**
     * Returns false for IME_ACTION_DONE so the editor's default Done handling still runs; every
     * other action returns true and is consumed here.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean hide = true;
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                hide = false;
                break;
            default:
                break;
        }
        return hide;
    }
}
