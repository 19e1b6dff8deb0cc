/*
 * Wraps the text of FileSizeFormatter2.formatSize in a FormattedSize whose getText returns it
 * unchanged, so callers read the text through getText.
 */
package com.my.file.free.util.file;

import com.my.file.free.util.FileSizeFormatter2;

/**
 * A size's text, as FileSizeFormatter2 writes it.
 */
public class FileSizeFormatter {

    public static FormattedSize format(long size) {
        return new FormattedSize(FileSizeFormatter2.formatSize(size));
    }

    public static class FormattedSize {
        private final String text;

        public FormattedSize(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }
}
