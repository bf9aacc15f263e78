/*
 * Stand-in for the Weex SDK (com.taobao.weex, not served by any registry; a renderer with its own JS engine).
 * One page. render runs no script: a non-empty bundle gets its root div in the render container and
 * reports onViewCreated and onRenderSuccess; an empty one reports onException. The elements that the
 * page's script would make are made through createComponent, and its module calls go through
 * WXBridgeManager.callModuleMethod with this instance's id.
 */
package com.taobao.weex;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.weex.adapter.IWXJSExceptionAdapter;
import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.common.WXErrorCode;
import com.taobao.weex.common.WXJSExceptionInfo;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXPerformance;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.performance.IApmGenerator;
import com.taobao.weex.performance.IWXApmMonitorAdapter;
import com.taobao.weex.ui.SimpleComponentHolder;
import com.taobao.weex.ui.WXComponentRegistry;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tracks one page. Its id comes from a counter shared by all instances, its components are kept by
 * ref in creation order, and its modules are made on first use per name. Root rendering and child
 * view creation are posted to the main looper, and both are skipped once destroy has run.
 * Lifecycle calls reach each component through a copy of the map, so a callback may add components
 * without breaking the loop.
 */
public class WXSDKInstance {
    private static final AtomicInteger sNextId = new AtomicInteger(1);
    private final String mInstanceId = String.valueOf(sNextId.getAndIncrement());
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, WXComponent> mComponents = new LinkedHashMap<>();
    private final Map<String, WXModule> mModules = new HashMap<>();
    private final Context mContext;
    private IWXRenderListener mRenderListener;
    private RenderContainer mRenderContainer;
    private WXComponent mRootComponent;
    private Map<String, Object> mUserTrackParams;
    private WXPerformance mWXPerformance = new WXPerformance();
    private IWXApmMonitorAdapter mApmMonitor;
    private String mBundleUrl = "";
    /**
     * This stays fixed at 750, which is Weex's default; Weex also lets the page or caller change
     * it, but nothing here does.
     */
    private int mViewPortWidth = 750;
    private int mNextRef;
    private boolean mDestroyed;

    public WXSDKInstance(Context context) {
        mContext = context;
        WXSDKManager.getInstance().addInstance(this);
    }

    public Context getContext() {
        return mContext;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public String getBundleUrl() {
        return mBundleUrl;
    }

    public int getInstanceViewPortWidth() {
        return mViewPortWidth;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    public void setRenderContainer(RenderContainer container) {
        mRenderContainer = container;
    }

    public WXComponent getRootComponent() {
        return mRootComponent;
    }

    public View getRootView() {
        return mRootComponent == null ? null : mRootComponent.getHostView();
    }

    public WXComponent getComponent(String ref) {
        return mComponents.get(ref);
    }

    public void addUserTrackParameter(String key, Object value) {
        if (mUserTrackParams == null) {
            mUserTrackParams = new HashMap<>();
        }
        mUserTrackParams.put(key, value);
    }

    public Map<String, Object> getUserTrackParams() {
        return mUserTrackParams;
    }

    /** A relative address is taken relative to the bundle's. */
    public Uri rewriteUri(Uri uri, String type) {
        // Here type is ignored; Weex hands the uri and type to its URI adapter to rewrite.
        if (uri.isRelative() && !TextUtils.isEmpty(mBundleUrl)) {
            return Uri.parse(java.net.URI.create(mBundleUrl).resolve(uri.toString()).toString());
        }
        return uri;
    }

    /**
     * Here pageName, jsonInitData and flag are ignored; Weex hands them to its JavaScript engine
     * with the bundle.
     */
    public void render(String pageName, final String template, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        if (options != null && options.get("bundleUrl") != null) {
            mBundleUrl = options.get("bundleUrl").toString();
        }
        mWXPerformance.renderStart = System.currentTimeMillis();
        IApmGenerator generator = WXSDKManager.getInstance().getApmGenerater();
        mApmMonitor = generator == null ? null : generator.generateApmInstance("weexInstance");
        if (mApmMonitor != null) {
            mApmMonitor.onStart(mInstanceId);
            mApmMonitor.onStage("renderStart", mWXPerformance.renderStart);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed) {
                    renderRoot(template);
                }
            }
        });
    }

    private void renderRoot(String template) {
        if (TextUtils.isEmpty(template)) {
            IWXJSExceptionAdapter adapter = WXSDKManager.getInstance().getIWXJSExceptionAdapter();
            if (adapter != null) {
                adapter.onJSException(new WXJSExceptionInfo(mInstanceId, WXErrorCode.WX_ERR_EMPTY_BUNDLE, "empty bundle"));
            }
            if (mRenderListener != null) {
                mRenderListener.onException(this, WXErrorCode.WX_ERR_EMPTY_BUNDLE.getErrorCode(), "empty bundle");
            }
            return;
        }
        if (mRootComponent == null) {
            createComponent("div", null, null, null);
        }
        ViewGroup container = mRenderContainer != null ? mRenderContainer : new RenderContainer(mContext);
        View root = mRootComponent.getHostView();
        if (root.getParent() == null) {
            container.addView(root);
        }
        if (mRenderListener != null) {
            mRenderListener.onViewCreated(this, container);
        }
        mWXPerformance.renderTime = System.currentTimeMillis() - mWXPerformance.renderStart;
        for (WXComponent component : new ArrayList<>(mComponents.values())) {
            component.onRenderFinish(0);
        }
        if (mApmMonitor != null) {
            mApmMonitor.onStage("renderFinish", System.currentTimeMillis());
            mApmMonitor.onEnd();
        }
        if (mRenderListener != null) {
            mRenderListener.onRenderSuccess(this, container.getWidth(), container.getHeight());
        }
    }

    /**
     * What the page's script does to make an element: the component registered for the tag, with its
     * attributes, styles and events; its view is made and added to the parent's (the root's when parent
     * is null) in a task posted to the main thread. The first element made is the root.
     */
    public WXComponent createComponent(String type, WXVContainer parent, Map<String, Object> attrs, Map<String, Object> styles, String... events) {
        SimpleComponentHolder holder = WXComponentRegistry.getComponent(type);
        if (holder == null) {
            throw new IllegalArgumentException("no component registered for " + type);
        }
        boolean isRoot = mRootComponent == null;
        String ref = isRoot ? "_root" : String.valueOf(++mNextRef);
        if (parent == null && !isRoot) {
            if (!(mRootComponent instanceof WXVContainer)) {
                throw new IllegalArgumentException("the root " + mRootComponent.getComponentType() + " holds no children");
            }
            parent = (WXVContainer) mRootComponent;
        }
        BasicComponentData data = new BasicComponentData(ref, type, parent == null ? null : parent.getRef());
        data.addAttr(attrs);
        data.addStyle(styles);
        data.addEvent(Arrays.asList(events));
        WXComponent component;
        try {
            component = holder.createInstance(this, parent, data);
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + type, e);
        }
        mComponents.put(ref, component);
        if (isRoot) {
            mRootComponent = component;
            component.create();
            component.applyLayoutAndEvent(component);
            return component;
        }
        parent.addChild(component);
        final WXVContainer container = parent;
        final WXComponent child = component;
        // As on the device, the view is made on the main thread after the component itself.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // a parent whose view was made after this child was added has made the child's view too
                if (!mDestroyed && child.getHostView() == null) {
                    container.createChildViewAt(container.indexOf(child));
                }
            }
        });
        return component;
    }

    public WXModule getModule(String name) {
        WXModule module = mModules.get(name);
        Class<? extends WXModule> clazz = WXBridgeManager.getInstance().getModuleClass(name);
        if (module == null && clazz != null) {
            try {
                module = clazz.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create module " + name, e);
            }
            module.mWXSDKInstance = this;
            mModules.put(name, module);
        }
        return module;
    }

    public void fireEvent(String elementRef, String type, Map<String, Object> data) {
        WXBridgeManager.getInstance().fireEventOnNode(mInstanceId, elementRef, type, data, null);
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        WXBridgeManager.getInstance().fireEventOnNode(mInstanceId, null, eventName, params, null);
    }

    public void onViewAppear() {
        if (mRootComponent != null) {
            mRootComponent.fireEvent("viewappear");
        }
    }

    public void onViewDisappear() {
        if (mRootComponent != null) {
            mRootComponent.fireEvent("viewdisappear");
        }
    }

    public void onActivityCreate() {
        for (WXComponent component : new ArrayList<>(mComponents.values())) {
            component.onActivityCreate();
        }
    }

    public void onActivityStart() {
        for (WXComponent component : new ArrayList<>(mComponents.values())) {
            component.onActivityStart();
        }
    }

    public void onActivityResume() {
        for (WXComponent component : new ArrayList<>(mComponents.values())) {
            component.onActivityResume();
        }
        onViewAppear();
    }

    public void onActivityPause() {
        onViewDisappear();
        for (WXComponent component : new ArrayList<>(mComponents.values())) {
            component.onActivityPause();
        }
    }

    public void onActivityStop() {
        for (WXComponent component : new ArrayList<>(mComponents.values())) {
            component.onActivityStop();
        }
    }

    public void onActivityDestroy() {
        for (WXComponent component : new ArrayList<>(mComponents.values())) {
            component.onActivityDestroy();
        }
        destroy();
    }

    /**
     * Weex also tells its JavaScript engine to drop the instance; here no script runs, so only
     * components, modules and the manager's entry are released.
     */
    public void destroy() {
        if (mDestroyed) {
            return;
        }
        mDestroyed = true;
        if (mRootComponent != null) {
            mRootComponent.destroy();
        }
        mComponents.clear();
        mModules.clear();
        WXSDKManager.getInstance().removeInstance(this);
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }
}
