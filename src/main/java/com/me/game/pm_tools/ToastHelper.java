/*
 * Shows toasts from any thread, at most one at a time: showToast builds a runnable that cancels
 * the previous toast, creates a new one, wraps its internal handler and shows it, running it
 * directly on the main thread or posting it there. The post variants first delay through
 * HandlerUtils on the given handler.
 */
package com.me.game.pm_tools;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 *
 * 描述：显示Toast
 */
public class ToastHelper {

    //外部不可见
    private ToastHelper() {
    }

    private static volatile ToastHelper instance = null;

    /**
     * Locks on every call, not only on first creation.
     */
    public static ToastHelper getInstance() {
        synchronized (ToastHelper.class) {
            if (instance == null) {
                instance = new ToastHelper();
            }
        }
        return instance;
    }

    /**
     * Last toast shown; read and replaced only inside the show runnable, which always runs on the
     * main thread.
     */
    private Toast toast = null;


    public void postToastResource(Handler handler, int textRes, final int duration) {
        postToastResourceDelayed(handler, textRes, duration, 0);
    }

    /**
     * The string is looked up now, on the calling thread, not when the delayed toast fires.
     */
    public void postToastResourceDelayed(Handler handler, int textRes, final int duration, long delay) {
        final String text = App2.instance.getString(textRes);
        postToastDelayed(handler, text, duration, delay);
    }

    public void postToast(Handler handler, final String text, final int duration) {
        postToastDelayed(handler, text, duration, 0);
    }

    public void postToastDelayed(Handler handler, final String text, final int duration, long delay) {
       HandlerUtils.postDelayed(handler,new Runnable() {
            @Override
            public void run() {
                showToast(text, duration);
            }
        }, delay);
    }

    public void showLongResource(int textRes) {//弹出长Toast
        showToast(App2.instance.getString(textRes), Toast.LENGTH_LONG);
    }

    public void showLong(String text) {
        showToast(text, Toast.LENGTH_LONG);
    }

    public void showShortResource(int textRes) {//弹出短Toast
        showToast(App2.instance.getString(textRes), Toast.LENGTH_SHORT);
    }

    public void showShort(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    /**
     * 在主线程显示Toast
     *
     * @param text     展示信息
     * @param duration 显示时长
     */
    public void showToast(final String text, final int duration) {
        // Null or empty text shows nothing and leaves any current toast in place.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                try {
                    if (toast != null) {
                        toast.cancel();
                        toast = null;
                    }
                    toast = Toast.makeText(App2.instance, text, duration);
                    hookToastHandler(toast);
                    toast.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            App2.instance.runOnUiThread(show);
        }
    }

    /**
     * Reaches through Toast's mTN field to its mHandler and swaps in a ToastHandlerWrapper; if a
     * field is missing or inaccessible the error is swallowed and the toast keeps its own handler.
     */
    public static void hookToastHandler(Toast toast) {
        try {
            Field tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            Object tn = tnField.get(toast);
            Field handlerField = tn.getClass().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
            Handler realHandler = (Handler) handlerField.get(tn);
            handlerField.set(tn, new ToastHandlerWrapper(realHandler));
        } catch (Throwable localThrowable) {
        }
    }


    /**
     * 包装Toast内部的Handler，忽略处理消息时的异常
     */
    public static class ToastHandlerWrapper extends Handler {

        private Handler delegate;

        /**
         * Created on the main thread inside the show runnable, so the no-argument Handler
         * constructor binds the wrapper to the main looper.
         */
        public ToastHandlerWrapper(Handler delegate) {
            this.delegate = delegate;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                delegate.handleMessage(msg);
            } catch (Exception localException) {

            }
        }
    }


}
