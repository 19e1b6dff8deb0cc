/*
 * Shows a grid of image thumbnails for one group of transferred files and opens an image viewer on
 * a tap. onCreate reads the file list, the send flag and the group name from the intent. It keeps
 * in existingFiles only the entries whose thumbnail file exists, and the adapter and click handler
 * both work from that filtered list. The send flag and group name are passed to getThumbFilePath
 * wherever a path is needed, so the grid and the viewer resolve the same files. When nothing
 * survives the filter, the grid is replaced by the empty view.
 */
package com.my.file.free.function.transfer.activity;

import com.bumptech.glide.Glide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.my.file.free.BaseActivity;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.recent.RecentImageActivity;
import com.my.file.free.function.transfer.sdk.entity.TransferFile;
import com.my.file.free.util.DensityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片列表
 */
public class PictureListActivity extends BaseActivity {

    /**
     * Unfiltered list from the intent; never shown directly.
     */
    public List<TransferFile> dataList;
    // 已存在的文件列表。去除删除、遗失的无效文件
    public List<TransferFile> existingFiles;
    private GridView picGridView;
    /**
     * 适配器
     */
    private PictureAdapter picAdapter;
    private int thumbSize;
    // 是否是发送方
    private int sendFlag;
    private String groupName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_list);
        setupWindow();

        //点击返回
        findViewById(R.id.iv_main_action_bar_menu).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        picGridView = (GridView)findViewById(R.id.pic_gridview);
        thumbSize = DensityUtil.dpToPx(this, 104.0F);
        View emptyView = findViewById(R.id.empty_view);

        picAdapter = new PictureAdapter();
        picGridView.setAdapter(picAdapter);
        // May be null when the extra is absent; it is replaced by an empty list below.
        dataList = getIntent().getParcelableArrayListExtra("key_data_list");
        // group from is send
        sendFlag = getIntent().getIntExtra("key_is_send", 0);
        // 文件夹名称
        groupName = getIntent().getStringExtra("key_group_name");
        existingFiles = new ArrayList<TransferFile>();
        if (dataList == null) {
            dataList = new ArrayList<TransferFile>();
        }
        // Existence is checked once, at creation; grid positions index into existingFiles, not
        // dataList.
        for (int i = 0; i < dataList.size(); i++) {
            if (new File(dataList.get(i).getThumbFilePath(groupName, sendFlag == 1)).exists()) {
                existingFiles.add(dataList.get(i));
            }
        }
        picGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 预览页已打开时不再响应
                if (PicturePreviewActivity.isForeground) {
                    return;
                }
                // Paths are built in existingFiles order so the tapped position points at the same
                // image in the viewer; this local list shadows the dataList field.
                ArrayList<String> dataList = new ArrayList<String>();
                for (int i = 0; i < existingFiles.size(); i++) {
                    dataList.add(existingFiles.get(i).getThumbFilePath(groupName, sendFlag == 1));
                }
                // from_transfer defaults to true when the caller did not set it.
                RecentImageActivity.start(PictureListActivity.this, dataList, position, getIntent().getBooleanExtra("from_transfer",true));
            }
        });
        // The adapter was attached before existingFiles was assigned, when getCount returned 0, so
        // the grid must be told the data is now filled.
        picAdapter.notifyDataSetChanged();
        // An empty filtered list, including a missing intent list, shows the empty view instead of
        // the grid.
        if (existingFiles.size() == 0) {
            picGridView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            picGridView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    public class PictureAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The null guard covers the window between setAdapter and the assignment of
            // existingFiles in onCreate.
            return existingFiles == null ? 0 : existingFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return existingFiles == null ? null : existingFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String path = existingFiles.get(position).getThumbFilePath(groupName, sendFlag == 1);
            ThumbHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_piclist, parent, false);
                holder = new ThumbHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
                convertView.setTag(holder);
            } else {
                holder = (ThumbHolder) convertView.getTag();
            }
            // The file is checked again at bind time because it can disappear after the filter in
            // onCreate. A missing file shows ic_deletefile, and a file Glide fails to load shows
            // app_icon.
            if (new File(path).exists()) {
                Glide.with(TheApplication.getAppContext())
                        .load(path)
                        .error(R.drawable.app_icon)
                        .into(holder.imageView);
            } else {
                holder.imageView.setImageResource(R.drawable.ic_deletefile);
            }
            return convertView;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * Caches the thumbnail ImageView so reused cells skip findViewById.
     */
    private class ThumbHolder {
        ImageView imageView;
    }
}
