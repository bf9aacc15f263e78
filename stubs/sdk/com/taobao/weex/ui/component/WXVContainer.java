/* Stand-in for the Weex SDK (com.taobao.weex, not served by any registry; a renderer with its own JS engine). A component with child components, whose views it holds. */
package com.taobao.weex.ui.component;

import android.view.View;
import android.view.ViewGroup;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

import java.util.ArrayList;

public abstract class WXVContainer<T extends ViewGroup> extends WXComponent<T> {
    protected ArrayList<WXComponent> mChildren = new ArrayList<>();

    public WXVContainer(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    /**
     * isLazy is dropped here, while Weex keeps it as the container's lazy flag.
     */
    public WXVContainer(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    /**
     * instanceId and isLazy are dropped; the instance id is read from the instance when needed.
     */
    public WXVContainer(WXSDKInstance instance, WXVContainer parent, String instanceId, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    /** Makes the host view, then the views of children added before it existed. */
    @Override
    public void createView() {
        super.createView();
        for (int i = 0; i < mChildren.size(); i++) {
            if (mChildren.get(i).getHostView() == null) {
                createChildViewAt(i);
            }
        }
    }

    public void addChild(WXComponent child) {
        addChild(child, -1);
    }

    public void addChild(WXComponent child, int index) {
        if (index < 0 || index > mChildren.size()) {
            mChildren.add(child);
        } else {
            mChildren.add(index, child);
        }
    }

    public void createChildViewAt(int index) {
        WXComponent child = mChildren.get(index);
        child.create();
        if (child.getHostView() != null) {
            addSubView(child.getHostView(), index);
        }
        child.applyLayoutAndEvent(child);
    }

    public void addSubView(View child, int index) {
        ViewGroup host = getRealView();
        if (host == null || child == null) {
            return;
        }
        host.addView(child, index < 0 || index > host.getChildCount() ? host.getChildCount() : index);
    }

    @Override
    public ViewGroup getRealView() {
        return getHostView();
    }

    public int getChildCount() {
        return mChildren.size();
    }

    public WXComponent getChild(int index) {
        return mChildren.get(index);
    }

    public int indexOf(WXComponent child) {
        return mChildren.indexOf(child);
    }

    public void interceptFocus() {
        T host = getHostView();
        if (host != null) {
            host.setFocusable(true);
            host.setFocusableInTouchMode(true);
            host.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            host.requestFocus();
        }
    }

    public void ignoreFocus() {
        T host = getHostView();
        if (host != null) {
            host.setFocusable(false);
            host.setFocusableInTouchMode(false);
            host.clearFocus();
        }
    }

    @Override
    public void destroy() {
        for (WXComponent child : new ArrayList<>(mChildren)) {
            child.destroy();
        }
        super.destroy();
    }
}
