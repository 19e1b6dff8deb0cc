/*
 * Shows external storage usage on the guide's sd page, with the same layout and display as the
 * phone page. Category sizes come from GlobalFileManager with storage argument 2, and the used
 * share comes from MediaPathUtil's external storage figures for the hosting activity. All figures
 * are read once, when the view is created.
 */
package com.my.file.free.home.guideanalyze;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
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

public class SdAnalyzeFragment extends Fragment {
    private TextView percentText;
    private ArcProgress usageArc;
    private TextView imageSizeText;
    private TextView musicSizeText;
    private TextView docSizeText;
    private TextView otherSizeText;
    private TextView appSizeText;
    private TextView videoSizeText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View itemView = inflater.inflate(R.layout.fragment_guide_file_analyze, container, false);
        percentText = itemView.findViewById(R.id.tv_file_percent);
        usageArc = itemView.findViewById(R.id.ap_file_usage);
        imageSizeText = itemView.findViewById(R.id.tv_image_size);
        musicSizeText = itemView.findViewById(R.id.tv_music_size);
        docSizeText = itemView.findViewById(R.id.tv_Doc_size);
        otherSizeText = itemView.findViewById(R.id.tv_other_size);
        appSizeText = itemView.findViewById(R.id.tv_app_size);
        videoSizeText = itemView.findViewById(R.id.tv_video_size);
        return itemView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshSizes();
    }

    /**
     * Reads six category totals for storage argument 2, formats each with FileSizeFormatter2 into
     * its string resource, and then shows the used share.
     */
    public void refreshSizes() {
        GlobalFileManager fileManager = GlobalFileManager.getInstance();
        String size = FileSizeFormatter2.formatSize(fileManager.getTotalSize(BaseDataBean.FLAG_IMAGE, 2));
        imageSizeText.setText(getString(R.string.file_analyze_image_size, size));
        size = FileSizeFormatter2.formatSize(fileManager.getTotalSize(BaseDataBean.FLAG_AUDIO, 2));
        musicSizeText.setText(getString(R.string.file_analyze_music_size, size));
        size = FileSizeFormatter2.formatSize(fileManager.getTotalSize(BaseDataBean.FLAG_DOCUMENT, 2));
        docSizeText.setText(getString(R.string.file_analyze_doc_size, size));
        size = FileSizeFormatter2.formatSize(fileManager.getTotalSize(BaseDataBean.FLAG_OTHER, 2));
        otherSizeText.setText(getString(R.string.file_analyze_other_size, size));
        size = FileSizeFormatter2.formatSize(fileManager.getTotalSize(BaseDataBean.FLAG_APK, 2));
        appSizeText.setText(getString(R.string.file_analyze_app_size, size));
        size = FileSizeFormatter2.formatSize(fileManager.getTotalSize(BaseDataBean.FLAG_VIDEO, 2));
        videoSizeText.setText(getString(R.string.file_analyze_video_size, size));

        float percent = getUsedRatio();
        showPercent(percent);
    }


    /**
     * Expects a ratio between 0 and 1. For 0.5 the number is formatted from 50.0 through
     * percent_format, a % is appended, and the span shrinks just that one character to 10 dp.
     */
    public void showPercent(float percent) {
        String fmt = getString(R.string.percent_format, percent * 100);
        StringBuilder builder = new StringBuilder(fmt);
        builder.append("%");
        SpannableString percentSpanStr = new SpannableString(builder.toString());
        percentSpanStr.setSpan(new AbsoluteSizeSpan(10, true)
                , fmt.length(), fmt.length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        percentText.setText(percentSpanStr);
        // The cast truncates, so 0.259 becomes 25 on the arc.
        usageArc.setProgress((int) (percent * 100));
    }

    /**
     * Computed in float as 1 minus free over total, so 8 GB free of 32 GB gives 0.75. A total of 0
     * yields an infinite or NaN result rather than an exception.
     */
    public float getUsedRatio() {
        return 1 - getAvailableSize() * 1.0f / getTotalSize();
    }

    /**
     * These reads pass getActivity, which is non-null only while the fragment is attached.
     */
    public long getAvailableSize() {
        return MediaPathUtil.getExternalStorage(getActivity()).availableSize;
    }

    public long getTotalSize() {
        return MediaPathUtil.getExternalStorage(getActivity()).totalSize;
    }

}
