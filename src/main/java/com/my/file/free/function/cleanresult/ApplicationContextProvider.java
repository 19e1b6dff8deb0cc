/*
 * Supplies a Context by returning whatever TheApplication.getAppContext() holds, so callers never
 * need to keep one themselves.
 */
package com.my.file.free.function.cleanresult;

import android.content.Context;

import com.my.file.free.TheApplication;

/**
 * Application Context提供者实现类
 * <p>从Application获取Context
 */
public class ApplicationContextProvider implements CleanResultContracts.ContextProvider {

    @Override
    public Context getContext() {
        return TheApplication.getAppContext();
    }

}
