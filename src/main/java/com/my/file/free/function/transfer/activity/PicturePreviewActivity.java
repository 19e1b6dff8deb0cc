/*
 * Pages full-screen through images and can select them for transfer or save them to the camera
 * folder. The image lists come from the sticky TransferSelectionEvent, and the intent supplies the
 * start index, the mode and the group. With actionFrom 200 or 201 the pager, title and save work
 * on childList, and with any other value they work on fileList. Mode 201 also shows a check icon
 * that adds or removes the current image in TransferFileManager, then broadcasts the change. The
 * static isForeground flag is set in onCreate and cleared in onDestroy, and PictureListActivity
 * reads it to ignore taps while this page is up.
 */
package com.my.file.free.function.transfer.activity;

import com.bumptech.glide.Glide;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.my.file.free.BaseActivity;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.eventbus.TransferSelectionEvent;
import com.my.file.free.function.transfer.MyFiletransfer;
import com.my.file.free.function.transfer.bean.FileChild;
import com.my.file.free.function.transfer.bean.FileGroup;
import com.my.file.free.function.transfer.sdk.entity.TransferFile;
import com.my.file.free.function.transfer.sdk.entity.TransferFileManager;
import com.my.file.free.function.transfer.sdk.net.ipmsg.TaskRunner;
import com.my.file.free.function.transfer.widget.ConfirmDialog2;
import com.my.file.free.function.webshare.util.ThumbnailUtil;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.util.DensityUtil;
import com.my.file.free.util.FileUtils;

import java.io.File;
import java.util.List;

/**
 * currentIndex is shared by the page listener, the check icon and saveImage, so all three always
 * act on the visible page.
 */
public class PicturePreviewActivity extends BaseActivity implements View.OnClickListener {

    private MyFiletransfer titleView;

    private ViewPager viewPager;

	public List<TransferFile> fileList;

	/**
     * 默认选中的文件下标
     */
    private int currentIndex = 0;

    private int[] screenSize;

    private int sendFlag;

	public List<FileChild> childList;

    private int actionFrom;

    private String groupName;

    private boolean singleFile;

	/**
	 * Static, so PictureListActivity can read it without a reference to this activity.
	 */
	public static boolean isForeground;

    private int pageType;

    private FileGroup group;

    /**
     * Written by saveImage on the UI thread before the background copy reads it.
     */
    String savedPath = "";

    /**
     * 选中
     */
    private ImageView checkIcon;
    /**
     * 顶部bar
     */
    private View topBar;
	private TransferFileManager transferManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// Set before anything else; onDestroy clears it even when onCreate finishes early for a
		// missing event.
		isForeground = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_preview);
        viewPager = (ViewPager)findViewById(R.id.preview_viewPager);
        titleView = (MyFiletransfer)findViewById(R.id.tv_title);
        checkIcon = (ImageView)findViewById(R.id.iv_check);
        topBar = findViewById(R.id.top_bar);

        findViewById(R.id.back).setOnClickListener(this);

        screenSize = DensityUtil.getScreenSize(this);

		transferManager = TransferFileManager.getInstance();
        // Must run before the adapter is built, because getCount and the title depend on
        // actionFrom, currentIndex and singleFile.
        readIntent();
        
        final TransferSelectionEvent tse = TheApplication.getEventBus().getStickyEvent(TransferSelectionEvent.class);
        // Without the sticky event there is no data, so the page closes before any view is wired.
        if (tse == null) {
            finish();
            return;
        }
        // Only non-null lists are taken; which one is used depends on actionFrom, and the chosen
        // one must be present or the title lookup below throws.
        if (tse.fileChildren != null) {
            childList = tse.fileChildren;
        }
		if(tse.transferFiles!=null) {
			fileList = tse.transferFiles;
		}
        PreviewPagerAdapter adapter = new PreviewPagerAdapter();
        viewPager.setAdapter(adapter);
        // Set after setAdapter so the intent's start index applies to the populated pager.
        viewPager.setCurrentItem(currentIndex);
        // ViewPager raises limits below 1 to 1, so neighbouring pages are still created.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
            public void onPageSelected(int position) {
                currentIndex = position;
                // Modes 200 and 201 read names from childList; every other mode reads them from
                // fileList.
                if (actionFrom == 200 || actionFrom == 201) {
                    titleView.setTextCustom(childList.get(currentIndex).fileName);
                } else {
					titleView.setTextCustom(fileList.get(currentIndex).name);
                }

                // The check icon is only synced in mode 201, the only mode that shows it.
                if (actionFrom == 201) {
                    boolean checked = isCurrentChecked();
                    checkIcon.setSelected(checked);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // title
        if (actionFrom == 200 || actionFrom == 201) {
            titleView.setTextCustom(childList.get(currentIndex).fileName);
        } else {
			titleView.setTextCustom(fileList.get(currentIndex).name);
        }

        if (actionFrom == 201) {
            checkIcon.setVisibility(View.VISIBLE);
            boolean checked = isCurrentChecked();
            checkIcon.setSelected(checked);
            checkIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // If the image counts as checked, either on its own or through its group
                        // key, both entries are removed; otherwise only this file is added.
                        // Unchecking one image of a selected group therefore also drops the group
                        // key, so the other images of that group then read as unchecked.
                        boolean checked = isCurrentChecked();
						if (checked) {
							transferManager.removeFile(childList.get(currentIndex).fullPath);
							transferManager.removeFile(group.getPicGroupKey());
						}else{
							addToTransfer(childList.get(currentIndex));
						}
                    checkIcon.setSelected(!checked);

                    // Listeners receive whether an image was added or removed, the group key and
                    // the page type, and refresh their own selection data.
                    Intent intent = new Intent("cn.m15.app.android.transfer.refreshpicdata");
                    intent.putExtra("is_add", !checked);//传选择装载还是移除
                    intent.putExtra("key_group_id", group.key);
                    intent.putExtra("key_page_type", pageType);
                    PicturePreviewActivity.this.sendBroadcast(intent);
                }
            });
        }
    }

    /**
     * Counts the current image as checked when its path or its whole group's key is in the
     * transfer manager; group comes from the intent and must be non-null in mode 201.
     */
    private boolean isCurrentChecked() {
        boolean fileSelected = hasTransferFile(childList.get(currentIndex).fullPath);
        boolean groupSelected = TransferFileManager.getInstance().containsFile(group.getPicGroupKey());
        return groupSelected || fileSelected;
    }

	/**
	 * A file is selected exactly when the manager finds an entry under its full path.
	 */
	public boolean hasTransferFile(String fullPath) {
		TransferFile file = transferManager.findFile(fullPath);
		if (file != null) {
			return true;
		}
		return false;
	}

	/**
	 * Builds an image-typed TransferFile from the child's path, name and size, and keys it by path
	 * so findFile and removeFile locate it.
	 */
	public void addToTransfer(FileChild child) {
		TransferFile transferFile = new TransferFile();
		transferFile.path = child.fullPath;
		transferFile.fileType = BaseDataBean.FLAG_IMAGE;
		transferFile.name = child.fileName;
		transferFile.size = child.fileSize;

		transferManager.putFile(transferFile.path, transferFile);
	}

    /**
     * Missing extras fall back to index 0, mode 0, not single file and page type 0; the group
     * stays null when not supplied.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            currentIndex = intent.getIntExtra("key_data_index", 0);
            sendFlag = intent.getIntExtra("key_is_send", 0);
            groupName = intent.getStringExtra("key_group_name");
            singleFile = intent.getBooleanExtra("key_single_file", false);
            actionFrom = intent.getIntExtra("key_action_from", 0);
            pageType = intent.getIntExtra("key_page_type", 0);
            group = (FileGroup) intent.getParcelableExtra("key_group");
        }
    }

    /**
     * Only the back button uses this listener, so any call closes the page.
     */
    @Override
    public void onClick(View v) {
        finish();
    }

    private class PreviewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The count comes from the same list the title uses; a null list gives an empty pager.
            if (actionFrom == 200 || actionFrom == 201) {
                return childList == null ? 0 : childList.size();
            } else {
                return fileList == null ? 0 : fileList.size();
            }
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the inflated page itself as the key object, so identity
            // comparison suffices.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            String path = "";
            // Path choice: mode 200 or 201 uses the child's full path, singleFile uses the file's
            // own path, and otherwise the thumbnail path for this group and side is used.
            // saveImage applies the same rule.
            if (actionFrom == 200 || actionFrom == 201) {
				path = childList.get(position).fullPath;
			} else {
				if (singleFile) {
					path = fileList.get(position).path;
				} else {
					path = fileList.get(position).getThumbFilePath(groupName, sendFlag == 1);
				}
            }
            View layout = LayoutInflater.from(PicturePreviewActivity.this).inflate(R.layout.preview_iv_layout, null, false);
            ImageView imageView = (ImageView)layout.findViewById(R.id.imageview);
			ThumbnailUtil.getImageSize(path, (int) (screenSize[0] * 0.6), (int) (screenSize[1] * 0.6));
			// The bitmap is loaded from the file with a black placeholder and no disk cache, so
			// each page reads the file again.
			Glide.with(TheApplication.getAppContext())
					.load(new File(path))
					.asBitmap()
					.placeholder(R.color.black)
					.skipMemoryCache(false)
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.into(imageView);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap slides the top bar up by its height when it rests at 0, and otherwise
                    // back to 0; a bar caught mid-animation therefore returns to 0.
                    if (topBar.getTranslationY() == 0) {
                        topBar.animate().translationY(-topBar.getHeight());
                    } else {
                        topBar.animate().translationY(0);
                    }
                }
            });
            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showSaveDialog();
                    // Returns false, so the long click is not reported as consumed.
                    return false;
                }
            });
            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

    }

    private void showSaveDialog() {
        // Cancel runs an empty handler; only the confirm button calls saveImage.
        ConfirmDialog2.newInstance().setMessageRes(R.string.pic_save_title).setCancelButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).setConfirmButton(R.string.pic_save_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
            }
        }).show(getSupportFragmentManager(), "save");
    }

    private void saveImage() {
        String name;
        // Picks the source path the same way instantiateItem does, so the saved file matches the
        // visible page.
        if (actionFrom == 200 || actionFrom == 201) {
			savedPath = childList.get(currentIndex).fullPath;
			name = childList.get(currentIndex).fileName;
		} else {

			if (singleFile) {
				savedPath = fileList.get(currentIndex).path;
			} else {
				savedPath = fileList.get(currentIndex).getThumbFilePath(groupName, sendFlag == 1);
			}
			name = fileList.get(currentIndex).name;
        }
        // A source deleted since the page was shown only produces a toast.
        if (!new File(savedPath).exists()) {
            Toast.makeText(this, R.string.file_not_exist, Toast.LENGTH_SHORT).show();
        } else {
			// An empty name still gives a file with the ".jpg" suffix.
			final String fileName = TextUtils.isEmpty(name) ? ".jpg" : name;
			TaskRunner.execute(new Runnable() {
				@Override
				public void run() {
					// The millisecond timestamp prefix keeps repeated saves of the same name at
					// distinct paths, unless two saves fall in the same millisecond.
					final String destPath = "/sdcard/DCIM/Camera/" + System.currentTimeMillis() + "_" + fileName;
					// The copy runs on the TaskRunner thread, and its result is passed back to the
					// UI thread for the toast.
					final boolean success = FileUtils.copyFileTo(savedPath, destPath);
					PicturePreviewActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (success) {
								Toast.makeText(PicturePreviewActivity.this, R.string.pic_save_success, Toast.LENGTH_SHORT).show();
								try {
									// Scanning the copied path lets the media store and gallery
									// apps list the new image.
									MediaScannerConnection.scanFile(PicturePreviewActivity.this,
											new String[]{destPath}, null,
											null);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(PicturePreviewActivity.this, R.string.pic_save_fail, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			});
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The selection stays for the page that a configuration change recreates.
        if (!isChangingConfigurations()) {
            TheApplication.getEventBus().removeStickyEvent(TransferSelectionEvent.class);
        }
		// Cleared after the super call, so PictureListActivity reacts to taps again once the page
		// is gone.
		isForeground = false;
    }

}
