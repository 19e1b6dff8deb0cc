/*
 * Carries one file operation as an event: an operation kind, marked non-null, plus source and
 * target files that the constructor allows to be null. All three are public mutable fields, so
 * subscribers read them directly.
 */
package com.my.file.free.eventbus;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;

public class FileOperateEvent {
    public File source;
    public File target;
    public enum OperateType{
        COPY,CUT,DELETE,RENAME,ERROR
    }

    public OperateType operateType;

    public FileOperateEvent(@Nullable File source, @Nullable File target, @NonNull OperateType operateType){
        this.source = source;
        this.target = target;
        this.operateType = operateType;
    }
}
