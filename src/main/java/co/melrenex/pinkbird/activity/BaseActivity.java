/*
 * Base for the app's screens: it builds a vertical container holding a shared title-bar layout
 * above a frame, inflates each subclass's getLayoutId layout into that frame, binds views with
 * Butter Knife and sets the toolbar up as the action bar with an optional back button. Subclasses
 * rely on onCreate having run before they touch bound views or context. A touch released outside a
 * focused EditText hides the keyboard and calls onEditTextFocusLost.
 */
package co.melrenex.pinkbird.activity;

import co.melrenex.pinkbird.R;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.util.FeatureFlags;
import app.util.KeyboardUtils;

public abstract class BaseActivity extends AppCompatActivity {
    protected String className = getClass().getSimpleName();

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tvToolbarTitle)
    TextView toolbarTitleTv;

    /**
     * 通用布局放置容器
     */
    private LinearLayout contentContainer = null;

    /**
     * 内容放置容器
     */
    private FrameLayout pageContainer = null;

    /**
     * Whether the activity should show the toolbar back button.
     */
    boolean showBackButton = true;

    /**
     * Set to this activity in onCreate; null before then.
     */
    Context context;

    // 临时产生的矩形对象，以便后面复用
    private Rect tempRect = new Rect();
    /**
     * Reused by getViewBounds to hold the screen position without allocating on every touch.
     */
    private int[] location = new int[2];

    /**
     * The title-bar layout is inflated into contentContainer before pageContainer is added, so the
     * page content sits below the bar.
     */
    private void initContentView() {
        contentContainer = new LinearLayout(this);
        contentContainer.setFitsSystemWindows(true);
        contentContainer.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        contentContainer.setOrientation(LinearLayout.VERTICAL);

        getLayoutInflater().inflate(getContainerLayoutId(), contentContainer);

        pageContainer = new FrameLayout(this);
        pageContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        contentContainer.addView(pageContainer);
    }

    protected void updateTitle() {
        if (toolbarTitleTv != null && !TextUtils.isEmpty(getDefaultTitle())) {
            toolbarTitleTv.setText(getDefaultTitle());
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(FeatureFlags.wrapContext(newBase));
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            // Every setting except uiMode is replaced by the base context's current configuration;
            // the passed object itself is modified.
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    //点击触屏收起软键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event is dispatched first, so views still receive the touch even when the keyboard
        // is then hidden.
        boolean isHandled = super.dispatchTouchEvent(ev);
        if (!isTouchHideKeyboardEnabled()) {
            return isHandled;
        }

        View focusedView = getCurrentFocus();
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        if (focusedView != null && focusedView instanceof EditText) {
            // 按了一下屏幕
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                Rect rect = getViewBounds(focusedView);
                if (!rect.contains(x, y)) {
                    // 收起软键盘
                    KeyboardUtils.hideKeyboard(this, focusedView);

                    onEditTextFocusLost((EditText) focusedView);
                }
            }
        }

        return isHandled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(1);//隐藏标题栏

        super.onCreate(savedInstanceState);
        context = this;

        if (contentContainer == null) {
            initContentView();
        }

        // The frame is emptied before setContentView inflates into it, so the page layout is not
        // added twice.
        if (pageContainer != null) {
            pageContainer.removeAllViews();
        }

        //每个子类必须实现的方法
        setContentView(getLayoutId());
        // Binding runs after setContentView, so both the title-bar views and the subclass layout
        // are in the hierarchy; updateTitle and the toolbar calls below depend on it.
        ButterKnife.bind(this);
        updateTitle();

        //设置左边返回
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);//设置图标
        setSupportActionBar(toolbar);

        // setSupportActionBar has just run, so getSupportActionBar returns the toolbar's action
        // bar here.
        getSupportActionBar().setDisplayShowTitleEnabled(false);//不显示应用程序的名称。
        // Subclasses must change showBackButton before this line runs, for example in a field
        // initializer, to hide the back arrow.
        if (showBackButton) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);//设置返回按钮
        }

        // The light-status-bar flag exists only from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button arrives as android.R.id.home and simply finishes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 含有titlebar的layout.xml
     *
     * @return 候整个页面的layoutId
     */
    protected int getContainerLayoutId() {
        return R.layout.layout_base_title_bar;
    }

    @Override
    public void setContentView(int layoutId) {
        // The subclass layout is inflated into pageContainer, and the whole outer container then
        // becomes the content view.
        getLayoutInflater().inflate(layoutId, pageContainer);

        super.setContentView(contentContainer);
    }

    /**
     * 返回页面主体内容布局文件资源id
     *
     * @return 贡献的内容布局文件资源id
     */
    abstract int getLayoutId();

    /**
     * 返回当前页面的标题
     */
    protected CharSequence getDefaultTitle() {
        return getString(R.string.app_name);
    }

    /**
     * 点击键盘外部是否收起键盘
     */
    protected boolean isTouchHideKeyboardEnabled() {
        return true;
    }

    /**
     * Returns the view's on-screen rectangle in the shared tempRect, so the result is overwritten
     * by the next call and must not be kept.
     */
    protected Rect getViewBounds(View view) {
        // 获取view在屏幕中的坐标
        view.getLocationOnScreen(location);
        tempRect.left = location[0];
        tempRect.top = location[1];
        tempRect.right = location[0] + view.getWidth();
        tempRect.bottom = location[1] + view.getHeight();
        return tempRect;
    }

    /**
     * 软键盘收起时回调，此方法只有在focus为EditText时回调
     */
    protected void onEditTextFocusLost(EditText editText) {

    }

}
