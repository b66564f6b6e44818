/*
 * Base for dialogs that build their own content: on first show, onCreate sizes and centers the
 * window, makes its background transparent, then calls createContentView, initContentView and
 * onViewReady in turn. The width and matchHeight fields are read there, so they must be set before
 * show(). Dialogs start non-cancelable, and show() passes each one to DialogManager with its
 * context.
 */
package com.me.game.pm_tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseDialog<V extends View> extends AlertDialog {

    public LayoutInflater inflater;

    //内容视图
    public V contentView;

   //设定宽度
    public int width;

    public Context context;

    public Context getHostContext() {
        return context;
    }

    public static void dismissSafely(BaseDialog dialog) {
        if (dialog == null) {
            return;
        }

        dialog.dismiss();
    }

    /**
     * Height is the shorter screen side minus a 13 dp margin on each side, in either orientation;
     * for example, if 13 dp were 39 px, a 1080x2340 portrait screen gives 1080 - 78 = 1002, the
     * same as the portrait width, so the dialog comes out square.
     */
    public int computeHeight() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        if (screenWidth > screenHeight) {
            return screenHeight - DisplayUtils.getInstance().dpToPx(13.0F) * 2;
        } else {
            return screenWidth - DisplayUtils.getInstance().dpToPx(13.0F) * 2;
        }
    }

   //是否设定高度
    public boolean matchHeight = true;

    /**
     * Used only while the width field is 0: landscape gets a fixed 360 dp, and portrait gets the
     * screen width less 13 dp on each side.
     */
    public int computeWidth() {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int height = dm.heightPixels;
        if (screenWidth > height) {
            return DisplayUtils.getInstance().dpToPx(360.0F);//横屏时固定宽度
        } else {
            return screenWidth - DisplayUtils.getInstance().dpToPx(13.0F) * 2;//竖屏时左右留边
        }
    }

    public BaseDialog(Context context) {
        this(context, android.R.style.Theme_Material_Dialog_NoActionBar);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);

        this.context = context;
        this.inflater = LayoutInflater.from(context);

        setCancelable(false);
    }

    public BaseDialog withDismissListener(DialogInterface.OnDismissListener listener) {
        setOnDismissListener(listener);
        return this;
    }

    public BaseDialog withCancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    /**
     * Called once from onCreate; the returned view becomes the window content and is given the
     * window's layout params, so it must not be null.
     */
    public abstract V createContentView();

    public abstract void initContentView(V contentView);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Window win = getWindow();
            WindowManager.LayoutParams lp = win.getAttributes();


            //初始化lp宽高
            if (width == 0) {
                // A width of 0 means unset, so the orientation-based width applies; any other
                // value is taken as pixels.
                lp.width = computeWidth();
            } else {
                lp.width = width;
            }

            if (matchHeight) {
                lp.height = computeHeight();
            }

            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

            //透明背景
            win.setBackgroundDrawable(new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), 0, 0, 0, 0));
            contentView = createContentView();
            // The window attributes object is reused as the view's layout params; errors during
            // setup are printed and rethrown, so show() fails instead of showing an empty dialog.
            contentView.setLayoutParams(lp);
            setContentView(contentView);
            initContentView(contentView);
            onViewReady();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public void onViewReady() {
    }

    /**
     * Registration comes after super.show(), so an exception thrown from onCreate skips it, and a
     * repeated show() registers again.
     */
    @Override
    public void show() {
        super.show();

        //记录显示中的对话框
        DialogManager.getInstance().addDialog(context, this);
    }

    /**
     * Unlike dismissSafely, which only guards against null and lets errors from dismiss() reach
     * the caller, this drops any exception the dismissal throws.
     */
    public void dismissQuietly() {
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }

 }
