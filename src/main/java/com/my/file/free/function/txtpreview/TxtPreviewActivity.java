/*
 * Reads the whole file named in the intent into memory while the screen is created, decodes it as
 * UTF-8 and puts the text in the content view. The title shows the file name and also closes the
 * screen when tapped.
 */
package com.my.file.free.function.txtpreview;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.my.file.free.BaseActivity;
import com.my.file.free.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a small text file (the callers send only files up to 1 MiB) named by the extra
 * "target_doc_path", read as UTF-8; an unreadable file shows the file-not-readable text.
 */
public class TxtPreviewActivity extends BaseActivity {

    public static final String EXTRA_PATH = "target_doc_path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_txt_preview);
        // String.valueOf turns a missing extra into the text "null" rather than passing null to
        // the File constructor, which would throw.
        File file = new File(String.valueOf(getIntent().getStringExtra(EXTRA_PATH)));
        TextView titleView = (TextView) findViewById(R.id.tv_txt_preview_title);
        titleView.setText(file.getName());
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView contentView = (TextView) findViewById(R.id.tv_txt_preview_content);
        // Only IOException is caught, which covers both a file that cannot be opened and an error
        // while reading.
        try {
            contentView.setText(read(file));
        } catch (IOException e) {
            contentView.setText(R.string.txt_preview_unreadable);
        }
    }

    /**
     * Copies the stream in 8192-byte chunks into a growing byte buffer until read returns -1, then
     * decodes everything once as UTF-8, so a multi-byte character split across two chunks still
     * decodes correctly; an empty file gives "". The finally block closes the stream on both
     * success and failure.
     */
    private static String read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
