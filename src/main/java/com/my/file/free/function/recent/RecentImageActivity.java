/*
 * The static starters turn an album, a path list or ready-made models into ImageModels. They send
 * these as extras, along with the start index and the transfer flag. onCreate binds the pager, the
 * thumbnail strip and the buttons, and only then hands the list to ImagePreviewPresenterImpl,
 * which drives the screen back through the ImagePreviewView methods. A tap on a thumbnail moves
 * the pager, and each page change updates the presenter, the title and the strip, so all of them
 * follow one position.
 */
package com.my.file.free.function.recent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.file.free.BaseActivity;
import com.my.file.free.R;
import com.my.file.free.function.image.modle.ImageModel;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.globaldata.bean.ImageGroupBean;
import com.my.file.free.ui.dialog.DeleteConfirmDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.FileDeleter;
import unnamed.ImageContract2;
import unnamed.ImageHorizontalAdapter;
import unnamed.ImagePagerAdapter;
import unnamed.ImagePreviewPresenterImpl;

/**
 * The image viewer: a pager over the given pictures with a strip of thumbnails, rotate and delete.
 * Opened from the albums, recent and download lists, the search results and the transfer screens;
 * from the transfer screens (fromTransfer) the pictures can't be deleted.
 */
public class RecentImageActivity extends BaseActivity implements ImageContract2.ImagePreviewView {
    private static final String EXTRA_IMAGES = "images";
    private static final String EXTRA_INDEX = "index";
    private static final String EXTRA_FROM_TRANSFER = "from_transfer";

    private ImagePreviewPresenterImpl presenter;
    private ViewPager pager;
    private ImagePagerAdapter pagerAdapter;
    private ImageHorizontalAdapter thumbAdapter;
    private RecyclerView thumbList;
    private TextView titleText;
    private List<ImageModel> images = new ArrayList<>();
    /**
     * Rotation in degrees applied to the pager's images; it is always 0, 90, 180 or 270.
     */
    private int roll;

    public static void start(Context context, ImageGroupBean group, int index, boolean fromTransfer) {
        ArrayList<ImageModel> models = new ArrayList<>();
        for (BaseDataBean child : group.getChildren()) {
            // The second argument is the model's place in the new list, taken from the list's size
            // before the add.
            models.add(new ImageModel(child.fullPath, models.size(), false, child.lastModify));
        }
        open(context, models, index, fromTransfer);
    }

    /**
     * The list holds paths (String) or ImageModels.
     */
    public static void start(Context context, ArrayList<?> images, int index) {
        open(context, toModels(images), index, false);
    }

    public static void start(Context context, ArrayList<String> paths, int index, boolean fromTransfer) {
        open(context, toModels(paths), index, fromTransfer);
    }

    public static void startPreview(Context context, ArrayList<String> paths, int index) {
        open(context, toModels(paths), index, false);
    }

    /**
     * Strings, and any other non-null object via toString, become models. Nulls are dropped, and
     * because the place comes from models.size(), the kept items are numbered without gaps: ["a",
     * null, "b"] gives a 0 and b 1. ImageModels that are already built keep their own values.
     */
    private static ArrayList<ImageModel> toModels(List<?> images) {
        ArrayList<ImageModel> models = new ArrayList<>();
        for (Object image : images) {
            if (image instanceof ImageModel) {
                models.add((ImageModel) image);
            } else if (image != null) {
                String path = image.toString();
                // File.lastModified returns 0 for a path that does not exist, so such a path still
                // gets a model.
                models.add(new ImageModel(path, models.size(), false, new File(path).lastModified()));
            }
        }
        return models;
    }

    private static void open(Context context, ArrayList<ImageModel> models, int index, boolean fromTransfer) {
        Intent intent = new Intent(context, RecentImageActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putParcelableArrayListExtra(EXTRA_IMAGES, models);
        intent.putExtra(EXTRA_INDEX, index);
        intent.putExtra(EXTRA_FROM_TRANSFER, fromTransfer);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_image);
        titleText = (TextView) findViewById(R.id.tv_title);
        pager = (ViewPager) findViewById(R.id.vp_image);
        thumbList = (RecyclerView) findViewById(R.id.rv_thumb);
        thumbList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        thumbAdapter = new ImageHorizontalAdapter(this);
        thumbAdapter.setOnPositionListener(new ImageHorizontalAdapter.OnPositionSelectedListener() {
            @Override
            public void onPositionSelected(int position) {
                // A thumbnail tap moves the pager; if the page changes, the page listener below
                // syncs everything else.
                pager.setCurrentItem(position);
            }
        });
        thumbList.setAdapter(thumbAdapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the presenter, the title and the thumbnails on the page now in view, and
                // scrolls the strip so the matching thumbnail is visible.
                presenter.setPosition(position);
                showTitle(position);
                thumbAdapter.setSelectedPosition(position);
                thumbList.smoothScrollToPosition(position);
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.iv_rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap adds a quarter turn and wraps around: 270 becomes (270 + 90) % 360 = 0.
                roll = (roll + 90) % 360;
                pagerAdapter.setImageRoll(roll);
            }
        });
        View delete = findViewById(R.id.iv_delete);
        delete.setVisibility(getIntent().getBooleanExtra(EXTRA_FROM_TRANSFER, false) ? View.GONE : View.VISIBLE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DeleteConfirmDialog(RecentImageActivity.this, new DeleteConfirmDialog.DeleteConfirmListener() {
                    @Override
                    public void onConfirm(DeleteConfirmDialog dialog) {
                        dialog.dismiss();
                        presenter.deleteCurrent();
                    }

                    @Override
                    public void onCancel(DeleteConfirmDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        // The presenter is built last, after every view and listener it may call back into is
        // bound. A missing list becomes an empty one, and a missing index becomes 0.
        presenter = new ImagePreviewPresenterImpl(this, new FileDeleter());
        ArrayList<Parcelable> data = getIntent().getParcelableArrayListExtra(EXTRA_IMAGES);
        presenter.setData(data == null ? new ArrayList<Parcelable>() : data, getIntent().getIntExtra(EXTRA_INDEX, 0));
    }

    private void showTitle(int position) {
        // Positions are 0-based but the title is 1-based: position 2 of 5 images reads "3/5".
        titleText.setText((position + 1) + "/" + images.size());
    }

    @Override
    public void showPosition(int index) {
        // With no images nothing is moved, which also keeps the clamp below from producing -1.
        if (images.isEmpty()) {
            return;
        }
        // Out-of-range indexes are clamped into the list: with 5 images, 7 gives 4 and -1 gives 0.
        int position = Math.max(0, Math.min(index, images.size() - 1));
        // The pager jumps without animation. The presenter, thumbnails and title are then set
        // directly, because onPageSelected does not fire when the page stays the same.
        pager.setCurrentItem(position, false);
        presenter.setPosition(position);
        thumbAdapter.setSelectedPosition(position);
        showTitle(position);
    }

    @Override
    public void showBitmap(Bitmap bitmap) {
        // Only the page in view is changed; a null bitmap, or no primary view, leaves it as it
        // was.
        ImageView view = pagerAdapter.getPrimaryView();
        if (view != null && bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }

    @Override
    public void showImages(List<ImageModel> list) {
        images = list;
        thumbAdapter.setItems(images);
        // The first list creates the pager adapter over it. Later lists refresh the adapter and
        // move to the current item again, clamped to the new size.
        if (pagerAdapter == null) {
            pagerAdapter = new ImagePagerAdapter(images);
            pager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.notifyDataSetChanged();
            showPosition(pager.getCurrentItem());
        }
    }

    @Override
    public Bitmap getCurrentBitmap() {
        ImageView view = pagerAdapter.getPrimaryView();
        Drawable drawable = view == null ? null : view.getDrawable();
        // Returns null unless the page in view shows a BitmapDrawable.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    @Override
    public void onAllDeleted() {
        pagerAdapter.notifyDataSetChanged();
        finish();
    }
}
