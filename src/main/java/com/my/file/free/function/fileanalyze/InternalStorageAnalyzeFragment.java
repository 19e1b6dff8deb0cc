/*
 * Shows per-category file sizes and a storage-use gauge for the storage described by
 * MediaPathUtil.getInternalStorageInfo, which takes no context. onCreateView inflates the same
 * analyze layout as the external fragment and caches its views. onViewCreated fills each category
 * from GlobalFileManager totals formatted by FileSizeFormatter2, then draws the used fraction
 * through showPercent. Everything is read once per view, and showPercent depends on the fields set
 * in onCreateView.
 */
package com.my.file.free.function.fileanalyze;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.function.compress.widget.ArcProgress;
import com.my.file.free.globaldata.GlobalFileManager;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.util.FileSizeFormatter2;
import com.my.file.free.util.MediaPathUtil;

public class InternalStorageAnalyzeFragment extends Fragment {
    private TextView percentText;
    private ArcProgress progressView;
    private TextView imageSizeText;
    private TextView musicSizeText;
    private TextView docSizeText;
    private TextView otherSizeText;
    private TextView appSizeText;
    private TextView videoSizeText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system attaches the returned view itself.
        View root = inflater.inflate(R.layout.fragment_file_analyze, container, false);
        percentText = root.findViewById(R.id.tv_file_percent);
        progressView = root.findViewById(R.id.ap_file_usage);
        imageSizeText = root.findViewById(R.id.tv_image_size);
        musicSizeText = root.findViewById(R.id.tv_music_size);
        docSizeText = root.findViewById(R.id.tv_Doc_size);
        otherSizeText = root.findViewById(R.id.tv_other_size);
        appSizeText = root.findViewById(R.id.tv_app_size);
        videoSizeText = root.findViewById(R.id.tv_video_size);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GlobalFileManager fileManager = GlobalFileManager.getInstance();

        // Every category is queried with second argument 1, where the external fragment passes 2.
        // The result fills the placeholder of a category string.
        String imageSize = FileSizeFormatter2.formatSize(fileManager.getTotalSize(BaseDataBean.FLAG_IMAGE, 1));
        imageSizeText.setText(getString(R.string.file_analyze_image_size, imageSize));

        String musicSize = FileSizeFormatter2.formatSize(fileManager.getTotalSize(BaseDataBean.FLAG_AUDIO, 1));
        musicSizeText.setText(getString(R.string.file_analyze_music_size, musicSize));

        String docSize = FileSizeFormatter2.formatSize(fileManager.getTotalSize(BaseDataBean.FLAG_DOCUMENT, 1));
        docSizeText.setText(getString(R.string.file_analyze_doc_size, docSize));

        String otherSize = FileSizeFormatter2.formatSize(fileManager.getTotalSize(BaseDataBean.FLAG_OTHER, 1));
        otherSizeText.setText(getString(R.string.file_analyze_other_size, otherSize));

        String appSize = FileSizeFormatter2.formatSize(fileManager.getTotalSize(BaseDataBean.FLAG_APK, 1));
        appSizeText.setText(getString(R.string.file_analyze_app_size, appSize));

        String videoSize = FileSizeFormatter2.formatSize(fileManager.getTotalSize(BaseDataBean.FLAG_VIDEO, 1));
        videoSizeText.setText(getString(R.string.file_analyze_video_size, videoSize));

        // The gauge uses live internal storage figures, independent of the scanned category
        // totals.
        showPercent(getUsagePercent());
    }

    public float getUsagePercent() {
        // One minus free over total gives the used fraction: 32 GB free of 128 GB gives 1 - 0.25 =
        // 0.75. A zero total yields infinity or NaN in float division rather than an exception.
        return 1.0f - (getUsedBytes() * 1.0f / getTotalBytes());
    }

    public long getTotalBytes() {
        return MediaPathUtil.getInternalStorageInfo().totalBytes;
    }

    public long getUsedBytes() {
        // Returns freeBytes, which getUsagePercent divides by getTotalBytes. Each getter makes its
        // own getInternalStorageInfo call.
        return MediaPathUtil.getInternalStorageInfo().freeBytes;
    }

    public void showPercent(float percent) {
        // The local String hides the TextView field, so the field is set through this.
        String percentText = getString(R.string.percent_format, percent * 100f);
        String text = percentText + "%";
        // The span runs from the end of the number for one character, covering only the appended
        // sign at 10 density-independent pixels. For example, with a four-character number the
        // sign is at index 4.
        Spannable sp = new SpannableString(text);
        // smaller "%" sign after the number
        sp.setSpan(new AbsoluteSizeSpan(10, true), percentText.length(), percentText.length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        this.percentText.setText(sp);
        // The cast truncates, so 0.999 gives 99 rather than 100, and the gauge never rounds up.
        progressView.setProgress((int) (percent * 100));
    }
}
