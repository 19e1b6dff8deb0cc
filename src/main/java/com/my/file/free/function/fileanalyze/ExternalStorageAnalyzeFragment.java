/*
 * Shows per-category file sizes and a storage-use gauge for the storage described by
 * MediaPathUtil.getExternalStorageInfo. onCreateView inflates the shared analyze layout and caches
 * its text views and arc progress in fields. onViewCreated then reads each category's total from
 * the GlobalFileManager singleton, formats it with FileSizeFormatter2 into a localized string, and
 * finally hands getUsagePercent's result to showPercent. The values are read once per view
 * creation, and showPercent relies on the fields that onCreateView sets.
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

public class ExternalStorageAnalyzeFragment extends Fragment {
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
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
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

        // Every category here is queried with the same second argument, 2, while
        // InternalStorageAnalyzeFragment passes 1. The formatted size fills the placeholder of
        // each category string.
        String imageSize = FileSizeFormatter2.formatSize(fileManager.getTotalSize(BaseDataBean.FLAG_IMAGE, 2));
        imageSizeText.setText(getString(R.string.file_analyze_image_size, imageSize));

        String musicSize = FileSizeFormatter2.formatSize(fileManager.getTotalSize(BaseDataBean.FLAG_AUDIO, 2));
        musicSizeText.setText(getString(R.string.file_analyze_music_size, musicSize));

        String docSize = FileSizeFormatter2.formatSize(fileManager.getTotalSize(BaseDataBean.FLAG_DOCUMENT, 2));
        docSizeText.setText(getString(R.string.file_analyze_doc_size, docSize));

        String otherSize = FileSizeFormatter2.formatSize(fileManager.getTotalSize(BaseDataBean.FLAG_OTHER, 2));
        otherSizeText.setText(getString(R.string.file_analyze_other_size, otherSize));

        String appSize = FileSizeFormatter2.formatSize(fileManager.getTotalSize(BaseDataBean.FLAG_APK, 2));
        appSizeText.setText(getString(R.string.file_analyze_app_size, appSize));

        String videoSize = FileSizeFormatter2.formatSize(fileManager.getTotalSize(BaseDataBean.FLAG_VIDEO, 2));
        videoSizeText.setText(getString(R.string.file_analyze_video_size, videoSize));

        // Runs after the sizes are set. The percentage comes from live storage figures, not from
        // the scanned totals above.
        showPercent(getUsagePercent());
    }

    public void showPercent(float percent) {
        // This local String shadows the TextView field of the same name, which is why the field is
        // reached through this below.
        String percentText = getString(R.string.percent_format, percent * 100f);
        String text = percentText + "%";
        // The span set next starts at percentText.length() and ends one character later, so it
        // covers only the appended sign. For example, with a four-character number the sign at
        // index 4 is drawn at 10 density-independent pixels.
        Spannable sp = new SpannableString(text);
        // smaller "%" sign after the number
        sp.setSpan(new AbsoluteSizeSpan(10, true), percentText.length(), percentText.length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        this.percentText.setText(sp);
        // The cast truncates toward zero for the integer gauge: 0.756 becomes 75.6 and then 75.
        progressView.setProgress((int) (percent * 100));
    }

    public float getUsagePercent() {
        // Returns the used fraction as one minus free over total. For example, 16 GB free of 64 GB
        // gives 1 - 0.25 = 0.75. A total of zero makes the float division give infinity or NaN
        // instead of throwing.
        return 1.0f - (getUsedBytes() * 1.0f / getTotalBytes());
    }

    public long getUsedBytes() {
        // Reads freeBytes, the part that getUsagePercent subtracts from the whole. In this class
        // it is reached only from onViewCreated, when getActivity refers to the attached activity.
        return MediaPathUtil.getExternalStorageInfo(getActivity()).freeBytes;
    }

    public long getTotalBytes() {
        // Queried apart from getUsedBytes, so the two figures come from two separate calls to
        // getExternalStorageInfo.
        return MediaPathUtil.getExternalStorageInfo(getActivity()).totalBytes;
    }
}
