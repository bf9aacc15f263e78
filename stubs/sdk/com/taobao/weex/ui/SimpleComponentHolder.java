/* Stand-in for the Weex SDK (com.taobao.weex, not served by any registry; a renderer with its own JS engine). A registered component class with the creator that makes it; by default its constructor is called. */
package com.taobao.weex.ui;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Pairs a component class with a creator. The default creator uses the first constructor from
 * getConstructors that has three parameters, or four with a boolean third, which it passes as
 * false; if neither exists, it throws InstantiationException.
 */
public class SimpleComponentHolder {
    private final Class<? extends WXComponent> mClz;
    private final ComponentCreator mCreator;

    public SimpleComponentHolder(Class<? extends WXComponent> clz) {
        this(clz, new ClazzComponentCreator(clz));
    }

    public SimpleComponentHolder(Class<? extends WXComponent> clz, ComponentCreator creator) {
        mClz = clz;
        mCreator = creator;
    }

    public Class<? extends WXComponent> getComponentClass() {
        return mClz;
    }

    public WXComponent createInstance(WXSDKInstance instance, WXVContainer parent, BasicComponentData data)
            throws IllegalAccessException, InvocationTargetException, InstantiationException {
        return mCreator.createInstance(instance, parent, data);
    }

    /** Calls whichever of the component constructors the class has. */
    static class ClazzComponentCreator implements ComponentCreator {
        private final Class<? extends WXComponent> mClz;

        ClazzComponentCreator(Class<? extends WXComponent> clz) {
            mClz = clz;
        }

        @Override
        public WXComponent createInstance(WXSDKInstance instance, WXVContainer parent, BasicComponentData data)
                throws IllegalAccessException, InvocationTargetException, InstantiationException {
            for (Constructor<?> constructor : mClz.getConstructors()) {
                Class<?>[] types = constructor.getParameterTypes();
                if (types.length == 3) {
                    return (WXComponent) constructor.newInstance(instance, parent, data);
                }
                if (types.length == 4 && types[2] == boolean.class) {
                    return (WXComponent) constructor.newInstance(instance, parent, false, data);
                }
            }
            throw new InstantiationException("no component constructor in " + mClz.getName());
        }
    }
}
