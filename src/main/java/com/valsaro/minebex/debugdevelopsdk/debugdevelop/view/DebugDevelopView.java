/*
 * Hosts the debug overlay: a click on float_view toggles an operator panel whose buttons show or
 * copy activity info, open the development page or shut the tool down, and whose switches add or
 * remove the fragment-name, colour-picking and grid layers as children. Drawing is split in two
 * steps. A pre-draw listener clears an offscreen bitmap and hands the shared canvas and the root
 * view to the fragment-name layer's uiUpdate. Then draw paints that bitmap before the children.
 * The bitmap exists only after onSizeChanged has allocated it and bound it to the canvas.
 */
package com.valsaro.minebex.debugdevelopsdk.debugdevelop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.activity.BaseActivity;
import com.valsaro.minebex.debugdevelopsdk.R;
import com.valsaro.minebex.debugdevelopsdk.debugdevelop.DebugDevelopManager;
import com.valsaro.minebex.debugdevelopsdk.debugdevelop.helper.BitmapUtils;
import com.valsaro.minebex.debugdevelopsdk.debugdevelop.helper.DebugHelper;
import com.valsaro.minebex.debugdevelopsdk.debugdevelop.view.utilsview.AbsLayer;
import com.valsaro.minebex.debugdevelopsdk.debugdevelop.view.utilsview.FragmentNameLayer;
import com.valsaro.minebex.debugdevelopsdk.debugdevelop.view.utilsview.GridLayerView;
import com.valsaro.minebex.debugdevelopsdk.debugdevelop.view.utilsview.TakeColorView;
import com.valsaro.minebex.utils.PreferenceUtils;

public class DebugDevelopView extends FrameLayout implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {

    private OperatorView operatorView;

    private FragmentNameLayer fragmentNameLayer; // 显示fragment名称layer
    private TakeColorView takeColorView; // 拾色
    private GridLayerView gridLayerView; // 网格

    /**
     * Offscreen canvas, created empty in the constructor and bound to bitmap in onSizeChanged; the
     * pre-draw pass draws through it.
     */
    private Canvas canvas;
    /**
     * Backing store for the pre-draw output; replaced only when the view grows beyond it, and null
     * if allocation failed.
     */
    private Bitmap bitmap;

    private final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            drawLayers(canvas);
            return true;
        }
    };

    public DebugDevelopView(Context context) {
        super(context);
        canvas = new Canvas();
        initViews();
        // Layers are built once and reused; each switch adds or removes the same instance.
        initLayers();
    }

    /**
     * 初始化控件
     */
    private void initViews(){
        inflate(getContext(), R.layout.develop_framlayout_view,this);
        View floatView = findViewById(R.id.float_view);
        floatView.setOnClickListener(this);

        operatorView = findViewById(R.id.operator_view);

        View textView = operatorView.findViewById(R.id.tv_get_activity_info);
        textView.setOnClickListener(this);

        View textView2 = operatorView.findViewById(R.id.tv_copy_activity_info);
        textView2.setOnClickListener(this);

        View tvClose = operatorView.findViewById(R.id.tv_close);
        tvClose.setOnClickListener(this);

        View tvToDevelopment = operatorView.findViewById(R.id.tv_to_development_activity);
        tvToDevelopment.setOnClickListener(this);

        View tvShutdownApp = operatorView.findViewById(R.id.tv_shutdown);
        tvShutdownApp.setOnClickListener(this);

        Switch switchCompat = operatorView.findViewById(R.id.grid_switch);
        switchCompat.setOnCheckedChangeListener(this);

        Switch tvGetColor = operatorView.findViewById(R.id.switch_tv_get_color);
        tvGetColor.setOnCheckedChangeListener(this);

        Switch getFragmentName = operatorView.findViewById(R.id.switch_get_fragment);
        getFragmentName.setOnCheckedChangeListener(this);

    }

    /**
     * 初始化layer
     */
    private void initLayers(){
         fragmentNameLayer = new FragmentNameLayer(getContext());
         takeColorView = new TakeColorView(getContext());
         gridLayerView = new GridLayerView(getContext());
    }


    @Override
    public void onClick(View view) {
        // Dispatch is by view id; ids not listed here are ignored.
        int i = view.getId();
        if (i == R.id.tv_get_activity_info) {
            // activity信息
            getActivityInfo();

        } else if (i == R.id.tv_copy_activity_info) {
            // 复制activity信息
            DebugHelper.copyActivityInfoToClipboard(getContext());

        } else if (i == R.id.float_view) {
            // 切换操作面板的状态 【 显示面板 / 隐藏面板 】
            toggleOperatorView();

        } else if (i == R.id.tv_to_development_activity) {
            // 跳转到开发者页面
            openDevelopActivity();

        } else if (i == R.id.tv_close) {
            // 关闭按钮
            hideOperatorView();

        } else if (i == R.id.tv_shutdown) {
            // 关闭调试工具
            shutdownApp();

        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int i = buttonView.getId();

        // Turning a layer on also hides the operator panel; turning it off only removes the layer
        // view.
        if (i == R.id.switch_get_fragment) {
            // Fragment名字
            showLayer(fragmentNameLayer, isChecked);


        }else if (i == R.id.switch_tv_get_color) {
            // 拾色
            showLayer(takeColorView, isChecked);


        } else if (i == R.id.grid_switch) {
            // 网格线
            showLayer(gridLayerView, isChecked);

        }

    }

    /**
     * 跳转到开发者页面
     */
    private void openDevelopActivity(){

        // Needs a top activity to open the route from; otherwise nothing happens and the panel
        // stays as it is.
        if(AppGlobals.getTopActivity() != null) {
            operatorView.setVisibility(GONE);
            HBRouter.open(AppGlobals.getTopActivity(), "beidian://bb/user/development?psd=DEVELOPMENT_PASSWORD");
        }
    }

    /**
     * 获取activity信息
     */
    private void getActivityInfo(){
        if(AppGlobals.getTopActivity() != null) {
            TextView textView1 = (TextView) operatorView.findViewById(R.id.tv_activity_info);
            // Assumes the top activity is a BaseActivity; after the text is set, the info line and
            // the copy button are made visible.
            textView1.setText(((BaseActivity) AppGlobals.getTopActivity()).getActivityDebugInfo());
            operatorView.findViewById(R.id.tv_activity_info).setVisibility(VISIBLE);
            operatorView.findViewById(R.id.tv_copy_activity_info).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏操作面板
     */
    public void hideOperatorView(){
        operatorView.setVisibility(GONE);
    }

    /**
     * 切换显示状态
     */
    private void toggleOperatorView() {
        if (operatorView.getVisibility() == View.VISIBLE) {
            operatorView.setVisibility(GONE);
        }else{
            operatorView.setVisibility(VISIBLE);
        }
    }

    /**
     * 卸载调试工具，并关闭显示activity信息的开关
     */
    private void shutdownApp() {
        // Uninstalls the tool from the application and stores false under show_activity_info in
        // preferences.
        DebugDevelopManager.uninstall(AppGlobals.getApplication());
        PreferenceUtils.putBoolean(getContext(), "show_activity_info", false);
    }

    /**
     * 通过提前调用 getViewTreeObserver().addOnPreDrawListener 监听回调，
     * 自已控制draw的时机
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // ViewGroups are flagged to skip drawing; clearing the flag makes the overridden draw run
        // so the bitmap is painted.
        setWillNotDraw(false);

        final ViewTreeObserver treeObserver = getViewTreeObserver();
        // Runs before every frame, so the bitmap is refreshed just ahead of draw; returning true
        // lets the frame proceed.
        treeObserver.addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        super.onDetachedFromWindow();
    }

    /**
     * 自定义View，控制在draw的过程中， 把draw出来的结果保存为bitmap，下一次再draw的时候 展示
     */
    private void drawLayers(Canvas canvas){

        // Erasing first keeps output from earlier frames from piling up; only the fragment-name
        // layer is painted into the bitmap, while the other layers draw as ordinary children.
        clear();

        fragmentNameLayer.uiUpdate(canvas,getRootView());

    }

    public void clear(){
        // Does nothing for a missing or recycled bitmap, so a clear before onSizeChanged has no
        // effect.
        if(bitmap != null && !bitmap.isRecycled()) {
            bitmap.eraseColor(Color.TRANSPARENT);
        }
    }

    /**
     * 重写draw方法，把之前draw的结果展示出来
     */
    @Override
    public void draw(Canvas canvas) {
        if(bitmap != null && !bitmap.isRecycled()){
            // The bitmap goes down first, at the origin, so child views, including the added
            // layers, paint over it.
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        super.draw(canvas);
    }

    /**
     * 当控件第一次创建，或者屏幕信息发生变化的时候，回调的方法。
     * 重点是在此时创建画布
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reallocates only when missing or too small in either dimension; e.g. a 1080x1920 bitmap
        // on a resize to 1920x1080 fails the width check and is replaced by 1920x1080, while
        // shrinking keeps the larger bitmap.
        if(bitmap == null || bitmap.getWidth() < w || bitmap.getHeight() < h ){
            bitmap = BitmapUtils.createBitmapSafely(w, h, Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bitmap);
        }
    }



    private void showLayer(AbsLayer absLayer,boolean isShow){
        if (isShow){
            hideOperatorView();
            // Layout params come from the layer's getLayoutParams, given this frame's default
            // params.
            addView(absLayer,absLayer.getLayoutParams(generateDefaultLayoutParams()));
        } else {
            removeView(absLayer);
        }
    }

}
