package com.my.file.free.util;

import android.widget.ImageView;

/**
 * Shows the icon of a file's type, from its name.
 */
public class FileTypeIconHelper {

    public static void setFileTypeIcon(String fileName, ImageView icon) {
        icon.setImageResource(FileUtils.getTypeIconByKey(FileUtils.getDocumentTypeKey(fileName)));
    }
}
