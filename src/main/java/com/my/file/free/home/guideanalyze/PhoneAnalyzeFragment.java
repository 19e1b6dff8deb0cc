/*
 * Shows internal storage usage on the guide's phone page: the space taken by images, audio,
 * documents, other files, APKs and videos, plus the share of the volume that is used. All figures
 * are read once, in onViewCreated through refreshSizes. Category sizes come from GlobalFileManager
 * with storage argument 0, and the used share comes from MediaPathUtil's internal storage totals.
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

public class PhoneAnalyzeFragment extends Fragment {

    private TextView percentText;
    private ArcProgress usageArc;
    private TextView imageSizeText;
    private TextView musicSizeText;
    private TextView docSizeText;
    private TextView otherSizeText;
    private TextView appSizeText;
    private TextView videoSizeText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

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
     * Each category total is formatted by FileSizeFormatter2 and put into its own string resource;
     * the views must already be assigned by onCreateView.
     */
    public void refreshSizes() {
        GlobalFileManager fileManager = GlobalFileManager.getInstance();
        String size = FileSizeFormatter2.formatSize(fileManager.getTotalSize(BaseDataBean.FLAG_IMAGE, 0));
        imageSizeText.setText(getString(R.string.file_analyze_image_size, size));
        size = FileSizeFormatter2.formatSize(fileManager.getTotalSize(BaseDataBean.FLAG_AUDIO, 0));
        musicSizeText.setText(getString(R.string.file_analyze_music_size, size));
        size = FileSizeFormatter2.formatSize(fileManager.getTotalSize(BaseDataBean.FLAG_DOCUMENT, 0));
        docSizeText.setText(getString(R.string.file_analyze_doc_size, size));
        size = FileSizeFormatter2.formatSize(fileManager.getTotalSize(BaseDataBean.FLAG_OTHER, 0));
        otherSizeText.setText(getString(R.string.file_analyze_other_size, size));
        size = FileSizeFormatter2.formatSize(fileManager.getTotalSize(BaseDataBean.FLAG_APK, 0));
        appSizeText.setText(getString(R.string.file_analyze_app_size, size));
        size = FileSizeFormatter2.formatSize(fileManager.getTotalSize(BaseDataBean.FLAG_VIDEO, 0));
        videoSizeText.setText(getString(R.string.file_analyze_video_size, size));

        float percent = getUsedRatio();
        showPercent(percent);
    }


    /**
     * Takes a ratio from 0 to 1. For 0.75 the number part is percent_format applied to 75.0, a %
     * sign is appended, and only that one % character is set to 10 dp.
     */
    public void showPercent(float percent) {
        String fmt = getString(R.string.percent_format, percent * 100);
        StringBuilder builder = new StringBuilder(fmt);
        builder.append("%");
        SpannableString percentSpanStr = new SpannableString(builder.toString());
        percentSpanStr.setSpan(new AbsoluteSizeSpan(10, true)
                , fmt.length(), fmt.length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        percentText.setText(percentSpanStr);
        // The cast truncates, so 0.759 puts 75 on the arc while the text is formatted from the
        // float value.
        usageArc.setProgress((int) (percent * 100));
    }

    /**
     * The used share is 1 minus free over total, computed in float: 16 GB free of 64 GB gives 1 -
     * 0.25 = 0.75. A total of 0 gives an infinite or NaN quotient rather than an exception.
     */
    public float getUsedRatio() {
        return 1 - getAvailableSize() * 1.0f / getTotalSize();
    }

    public long getAvailableSize() {
        return MediaPathUtil.getInternalStorage().availableSize;
    }

    public long getTotalSize() {
        return MediaPathUtil.getInternalStorage().totalSize;
    }

}
