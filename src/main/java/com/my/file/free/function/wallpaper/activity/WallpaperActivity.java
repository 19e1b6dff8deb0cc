/*
 * Shows lock-screen wallpapers in a three-column grid, with the bundled drawable first, followed
 * by one item per entry of wallpaperPaths and its thumbPaths partner. For each entry it looks up
 * the full image and the thumbnail by file name in FilePaths.wallpaperDir and marks each as
 * downloaded if the file exists. It restores the selection stored under key_chosen_wallpaper_path
 * and clears that key when its file is gone. The activity registers with ImageLoader2 in onCreate,
 * unregisters in onDestroy, and passes itself to WallpaperAdapter.
 */
package com.my.file.free.function.wallpaper.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.file.free.BaseActivity;
import com.my.file.free.FilePaths;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.brightestflashlightpro.lock.view.WrapContentGirdLayoutManager;
import com.my.file.free.util.imageloader.ImageLoader2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppComponents;
import unnamed.PreferenceCache;
import unnamed.WallpaperAdapter;
import unnamed.WallpaperItem;

public class WallpaperActivity extends BaseActivity implements View.OnClickListener {

    private WallpaperAdapter adapter;
    private boolean alive = true;
    private List<String> wallpaperPaths;
    private ArrayList<String> thumbPaths;

    private TextView titleView;
    private ImageView backIcon;
    private ImageView searchIcon;

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);
        // ImageLoader2 is initialised with the application context before this activity registers
        // with it; onDestroy unregisters the same object.
        ImageLoader2.init(getApplicationContext());
        ImageLoader2.getInstance().register((Object) this);
        AppComponents.init(TheApplication.getAppContext());
        initViews();
        setupList();
        bindClicks();
    }

    public void initViews() {
        backIcon = (ImageView) findViewById(R.id.iv_common_action_bar_back);
        searchIcon = (ImageView) findViewById(R.id.iv_common_action_bar_search);
        searchIcon.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.tv_common_action_bar_title);
        recyclerView = (RecyclerView) findViewById(R.id.rv_wallpaper_container);
    }

    public void setupList() {
        titleView.setText(R.string.select_wallpaper);
        List<WallpaperItem> data = new ArrayList<>();
        List<WallpaperItem> wallpapers = loadWallpapers();
        data.addAll(wallpapers);
        // A three-column grid layout manager; the adapter gets the list built by loadWallpapers,
        // default item first.
        recyclerView.setLayoutManager(new WrapContentGirdLayoutManager(this, 3));
        adapter = new WallpaperAdapter(data, this);
        recyclerView.setAdapter(adapter);
    }

    private List<WallpaperItem> loadWallpapers() {
        // 添加默认的第一张
        WallpaperItem defaultItem = new WallpaperItem();
        // The default item uses a bundled drawable and an empty localPath. It starts selected and
        // loses that only when a stored choice matches an existing file below.
        defaultItem.isLocal = true;
        defaultItem.imageResId = R.drawable.wallpaper_1;
        defaultItem.localPath = "";
        defaultItem.selected = true;
        wallpaperPaths = new ArrayList<>();
        thumbPaths = new ArrayList<>();
        String chosenPath = PreferenceCache.getInstance(getApplicationContext()).getString("key_chosen_wallpaper_path", "");
        List<WallpaperItem> wallpaperItems = new ArrayList<WallpaperItem>();
        wallpaperItems.add(defaultItem);
        for (int i = 0; i < wallpaperPaths.size(); i++) {
            WallpaperItem item = new WallpaperItem();
            // Keeps the text after the last '/': "dir/a.jpg" gives "a.jpg", and a path without '/'
            // gives lastIndexOf -1, plus 1 is 0, so the whole string.
            String wallpaperName = wallpaperPaths.get(i).substring(wallpaperPaths.get(i).lastIndexOf("/") + 1);
            // thumbPaths is read at the same index, so it must hold at least as many entries as
            // wallpaperPaths.
            String thumbName = thumbPaths.get(i).substring(thumbPaths.get(i).lastIndexOf("/") + 1);
            // Both files are looked up by name in FilePaths.wallpaperDir. Whether each exists
            // marks it as downloaded.
            File wallpaperFile = new File(FilePaths.wallpaperDir, wallpaperName);
            File thumbFile = new File(FilePaths.wallpaperDir, thumbName);
            item.originalDownloaded = wallpaperFile.exists();
            item.localPath = wallpaperFile.getAbsolutePath();
            item.originalUrl = wallpaperPaths.get(i);
            item.thumbName = wallpaperName;
            item.thumbDownloaded = thumbFile.exists();
            item.smallUrl = thumbFile.getAbsolutePath();
            item.largeUrl = thumbPaths.get(i);
            item.subtitle = thumbName;

            // 恢复已选中的壁纸，文件不存在时清除记录
            if (!TextUtils.isEmpty(chosenPath)) {
                if (chosenPath.equals(item.localPath)) {
                    if (wallpaperFile.exists()) {
                        item.selected = true;
                        wallpaperItems.get(0).selected = false; // 取消默认选中
                    } else {
                        PreferenceCache.getInstance(getApplicationContext()).putString("key_chosen_wallpaper_path", "");
                    }
                }
            }
            wallpaperItems.add(item);
        }
        return wallpaperItems;
    }


    public void bindClicks() {
        backIcon.setOnClickListener(this);
        titleView.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        alive = false;
        ImageLoader2.getInstance().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Repeated taps on the same id that fastClickChecker flags as too quick are ignored.
        if (fastClickChecker.isFastClick(v.getId())) {
            return;
        }

        switch (v.getId()) {
            case R.id.tv_common_action_bar_title:
            case R.id.iv_common_action_bar_back:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
