/*
 * Stand-in for the Weex SDK (com.taobao.weex, not served by any registry; a renderer with its own JS engine).
 * A component: the native side of one element. The render makes its host view, applies its styles and
 * attributes (setProperty first, then the @WXComponentProp setter of that name), adds its events and
 * lays it out from its width and height styles or its content box measurement; there is no flexbox.
 */
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONArray;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.common.Constants;
import com.taobao.weex.dom.WXAttr;
import com.taobao.weex.dom.WXStyle;
import com.taobao.weex.layout.ContentBoxMeasurement;
import com.taobao.weex.layout.MeasureMode;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.utils.WXUtils;
import com.taobao.weex.utils.WXViewUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class WXComponent<T extends View> {
    private static final Map<Class<?>, Map<String, Method>> sPropSetters = new HashMap<>();

    private final WXSDKInstance mInstance;
    private final WXVContainer mParent;
    private final BasicComponentData mBasicComponentData;
    private T mHost;
    private ContentBoxMeasurement mContentBoxMeasurement;
    private final List<OnClickListener> mClickListeners = new ArrayList<>();
    private final List<OnFocusChangeListener> mFocusChangeListeners = new ArrayList<>();
    private boolean mDisabled;
    private float mLayoutWidth;
    private float mLayoutHeight;

    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        mInstance = instance;
        mParent = parent;
        mBasicComponentData = basicComponentData;
    }

    /**
     * isLazy is dropped here, while Weex keeps it as the component's lazy flag.
     */
    public WXComponent(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        this(instance, parent, basicComponentData);
    }

    /**
     * instanceId and isLazy are dropped; getInstanceId always asks the instance instead.
     */
    public WXComponent(WXSDKInstance instance, WXVContainer parent, String instanceId, boolean isLazy, BasicComponentData basicComponentData) {
        this(instance, parent, basicComponentData);
    }

    protected abstract T initComponentHostView(Context context);

    protected void onHostViewInitialized(T host) {
    }

    protected void onCreate() {
    }

    public void createView() {
        if (mHost == null) {
            mHost = initComponentHostView(getContext());
            if (mHost != null) {
                onHostViewInitialized(mHost);
            }
        }
    }

    /** What the render does for a new element: its view, then its styles, attributes and events. */
    public void create() {
        createView();
        onCreate();
        updateProperties(getStyles());
        updateProperties(getAttrs());
        for (String type : new ArrayList<>(getEvents())) {
            addEvent(type);
        }
    }

    public void updateProperties(Map<String, Object> props) {
        if (props == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : new HashMap<>(props).entrySet()) {
            Object value = entry.getValue();
            if (value == null || "".equals(value)) {
                value = convertEmptyProperty(entry.getKey(), value);
            }
            if (!setProperty(entry.getKey(), value)) {
                invokePropSetter(entry.getKey(), value);
            }
        }
    }

    /** An attribute change from JS: kept in the attributes and applied. */
    public void updateAttrs(Map<String, Object> attrs) {
        getAttrs().putAll(attrs);
        updateProperties(attrs);
    }

    /**
     * Returns the value as given, where Weex puts defaults in for some empty styles, such as a
     * transparent background.
     */
    protected Object convertEmptyProperty(String propName, Object originalValue) {
        return originalValue;
    }

    /**
     * Only disabled and visibility are handled here; Weex's base component also applies keys such
     * as opacity, background color and borders, so in this stub other styles fall through to a
     * prop setter or are dropped.
     */
    protected boolean setProperty(String key, Object param) {
        switch (key) {
            case Constants.Name.DISABLED:
                setDisabled(WXUtils.getBoolean(param, false));
                return true;
            case Constants.Name.VISIBILITY:
                setVisibility(WXUtils.getString(param, Constants.Value.VISIBLE));
                return true;
            default:
                return false;
        }
    }

    private void invokePropSetter(String key, Object value) {
        Method setter = getPropSetters(getClass()).get(key);
        if (setter == null) {
            return;
        }
        try {
            setter.invoke(this, WXBridgeManager.convertArg(value, setter.getGenericParameterTypes()[0], getInstanceId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static synchronized Map<String, Method> getPropSetters(Class<?> clazz) {
        Map<String, Method> setters = sPropSetters.get(clazz);
        if (setters == null) {
            setters = new HashMap<>();
            for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    WXComponentProp prop = method.getAnnotation(WXComponentProp.class);
                    if (prop != null && method.getParameterTypes().length == 1 && !setters.containsKey(prop.name())) {
                        method.setAccessible(true);
                        setters.put(prop.name(), method);
                    }
                }
            }
            sPropSetters.put(clazz, setters);
        }
        return setters;
    }

    /** A call from JS to one of this component's @JSMethod methods. */
    public Object invoke(String method, JSONArray args) {
        return WXBridgeManager.invokeJSMethod(this, method, args, getInstanceId());
    }

    /**
     * Only click gets a listener here; Weex also wires appear, disappear and gesture events such
     * as longpress.
     */
    public void addEvent(String type) {
        getEvents().add(type);
        if (Constants.Event.CLICK.equals(type)) {
            addClickListener(new OnClickListener() {
                @Override
                public void onHostViewClick() {
                    fireEvent(Constants.Event.CLICK);
                }
            });
        }
    }

    public void fireEvent(String type) {
        fireEvent(type, null);
    }

    public void fireEvent(String type, Map<String, Object> params) {
        WXSDKManager.getInstance().fireEvent(getInstanceId(), getRef(), type, params, null);
    }

    public void addClickListener(OnClickListener listener) {
        mClickListeners.add(listener);
        if (mHost != null) {
            mHost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (OnClickListener l : new ArrayList<>(mClickListeners)) {
                        l.onHostViewClick();
                    }
                }
            });
        }
    }

    protected void addFocusChangeListener(OnFocusChangeListener listener) {
        mFocusChangeListeners.add(listener);
        if (mHost != null) {
            mHost.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    for (OnFocusChangeListener l : new ArrayList<>(mFocusChangeListeners)) {
                        l.onFocusChange(hasFocus);
                    }
                }
            });
        }
    }

    public void setContentBoxMeasurement(ContentBoxMeasurement measurement) {
        mContentBoxMeasurement = measurement;
    }

    /** Lays the component out: its width and height styles, or what its content box measures. */
    public void applyLayoutAndEvent(WXComponent component) {
        // The component argument is not read and the view gets no left or top offset; in Weex the
        // layout engine gives both size and position.
        float width = WXUtils.getFloat(getStyles().get(Constants.Name.WIDTH), Float.NaN);
        float height = WXUtils.getFloat(getStyles().get(Constants.Name.HEIGHT), Float.NaN);
        width = Float.isNaN(width) ? width : WXViewUtils.getRealPxByWidth(width, getViewPortWidth());
        height = Float.isNaN(height) ? height : WXViewUtils.getRealPxByWidth(height, getViewPortWidth());
        if (mContentBoxMeasurement != null) {
            mContentBoxMeasurement.layoutBefore();
            mContentBoxMeasurement.measure(width, height, Float.isNaN(width) ? MeasureMode.UNSPECIFIED : MeasureMode.EXACTLY,
                    Float.isNaN(height) ? MeasureMode.UNSPECIFIED : MeasureMode.EXACTLY);
            width = Float.isNaN(width) && mContentBoxMeasurement.getWidth() > 0 ? mContentBoxMeasurement.getWidth() : width;
            height = Float.isNaN(height) ? mContentBoxMeasurement.getHeight() : height;
            mContentBoxMeasurement.layoutAfter(width, height);
        }
        mLayoutWidth = Float.isNaN(width) ? 0 : width;
        mLayoutHeight = Float.isNaN(height) ? 0 : height;
        if (mHost != null) {
            setHostLayoutParams(mHost, Float.isNaN(width) ? ViewGroup.LayoutParams.MATCH_PARENT : (int) width,
                    Float.isNaN(height) ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) height, 0, 0, 0, 0);
        }
        onFinishLayout();
    }

    protected void setHostLayoutParams(T host, int width, int height, int left, int right, int top, int bottom) {
        if (host == null) {
            return;
        }
        // the parent's own params type stays (a pager's pages need ViewPager's)
        ViewGroup.LayoutParams params = host.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(width, height);
        }
        params.width = width;
        params.height = height;
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(left, top, right, bottom);
        }
        host.setLayoutParams(params);
    }

    protected void onFinishLayout() {
    }

    public void onRenderFinish(int state) {
    }

    public float getLayoutWidth() {
        return mLayoutWidth;
    }

    public float getLayoutHeight() {
        return mLayoutHeight;
    }

    public void setVisibility(String visibility) {
        if (mHost != null) {
            mHost.setVisibility(Constants.Value.HIDDEN.equals(visibility) ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public void setDisabled(boolean disabled) {
        mDisabled = disabled;
        if (mHost != null) {
            mHost.setEnabled(!disabled);
        }
    }

    public boolean isDisabled() {
        return mDisabled;
    }

    protected boolean isConsumeTouch() {
        return !mDisabled;
    }

    public T getHostView() {
        return mHost;
    }

    public View getRealView() {
        return mHost;
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public String getInstanceId() {
        return mInstance.getInstanceId();
    }

    public Context getContext() {
        return mInstance.getContext();
    }

    public WXVContainer getParent() {
        return mParent;
    }

    public String getRef() {
        return mBasicComponentData.mRef;
    }

    public String getComponentType() {
        return mBasicComponentData.mComponentType;
    }

    public WXAttr getAttrs() {
        return mBasicComponentData.getAttrs();
    }

    public WXStyle getStyles() {
        return mBasicComponentData.getStyles();
    }

    public Set<String> getEvents() {
        return mBasicComponentData.getEvents();
    }

    public int getViewPortWidth() {
        return mInstance.getInstanceViewPortWidth();
    }

    public void onActivityCreate() {
    }

    public void onActivityStart() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
    }

    /** Takes the view out of its parent; the host view stays readable. */
    public void destroy() {
        if (mHost != null && mHost.getParent() instanceof ViewGroup) {
            ((ViewGroup) mHost.getParent()).removeView(mHost);
        }
    }

    public interface OnClickListener {
        void onHostViewClick();
    }

    public interface OnFocusChangeListener {
        void onFocusChange(boolean hasFocus);
    }
}
