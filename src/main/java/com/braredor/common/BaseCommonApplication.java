/*
 * Keeps the running Application in a static field, set during onCreate, so code without a Context
 * can reach it.
 */
package com.braredor.common;

import android.app.Application;

/**
 * 公共 Application，保存全局实例
 */

public class BaseCommonApplication extends Application {

    // 单例模式
    private static BaseCommonApplication instance;


    /**
     * Returns null until onCreate has run.
     */
    public static BaseCommonApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

    }

}
