/*
 * Keeps a process-wide registry that maps an event type to a set of listeners keyed by an ID, and
 * pushes results to them. register stores a Registration under a type and an id. The unregister
 * methods prune single IDs or whole types, and they drop any group that ends up empty. sendResult
 * hands each Registration of one type to ActionDispatcher, which picks the delivery route from its
 * itemType. All state lives in one nested HashMap owned by the singleton, and nothing here
 * synchronizes access to it.
 */
package com.valsaro.minebex.communication;

import android.text.TextUtils;

import com.valsaro.minebex.communication.action.ActionDispatcher;
import com.valsaro.minebex.communication.model.Registration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class RegisterManager {

    private static RegisterManager instance;
    /**
     * The outer key is the event type and the inner key is the association ID; an ID is unique
     * within one type but may appear under several types.
     */
    private Map<String, Map<String, Registration>> registrations;


    private RegisterManager() {
        registrations = new HashMap<>();
    }

    public static RegisterManager getInstance() {
        if (instance == null) {
            synchronized (RegisterManager.class) {
                if (instance == null) {
                    instance = new RegisterManager();
                }
            }
        }

        return instance;
    }

    /**
     * 注册
     *
     * @param type      事件类型
     * @param itemType  注册类型
     * @param id        关联ID
     * @param messageId 回调的消息ID
     * @param register  注册的对象
     * @return 是否注册成功
     */
    public boolean register(final String type, final int itemType, final String id, final int messageId, final Object register) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(id) || register == null) {
            return false;
        }

        Registration model = new Registration();
        model.messageId = messageId;
        model.itemType = itemType;

        // WebView targets are held through a WeakReference so the registry does not keep a WebView
        // alive; WebViewAction relies on this shape and skips any WEBVIEW registration whose
        // target is not a WeakReference.
        if (model.itemType == ActionDispatcher.TYPE_WEBVIEW) {
            model.target = new WeakReference<>(register);
        } else {
            model.target = register;
        }

        Map<String, Registration> dict = registrations.get(type);
        if (dict == null) {
            dict = new HashMap<>();
        }
        // A second register call with the same type and id replaces the earlier Registration
        // rather than adding another one.
        dict.put(id, model);
        registrations.put(type, dict);

        return true;
    }

    /**
     * 通过Id删除注册关系
     *
     * @param id 关联ID
     */
    public void unregisterId(final String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }

        Iterator<Map.Entry<String, Map<String, Registration>>> it = registrations.entrySet().iterator();
        List<String> removeList = new ArrayList<>();
        while (it.hasNext()) {
            Map.Entry<String, Map<String, Registration>> item = it.next();
            // removeRegistration returns how many IDs remain in the group, so a group emptied
            // here, or one that was already empty, is marked for removal.
            int count = removeRegistration(id, item.getKey());
            if (count <= 0) {
                removeList.add(item.getKey());
            }
        }

        // Groups are removed after the loop because removing from registrations while iterating
        // its entry set would break the iterator.
        for (String key : removeList) {
            registrations.remove(key);
        }
    }

    /**
     * 删除注册关系
     *
     * @param isGroup 是否删除整组
     * @param type    事件类型
     * @param id      关联ID
     * @return 参数是否有效
     */
    public boolean unregister(final boolean isGroup, final String type, final String id) {
        if (isGroup) {
            if (TextUtils.isEmpty(type)) {
                return false;
            }
        } else {
            if (TextUtils.isEmpty(type) || TextUtils.isEmpty(id)) {
                return false;
            }
        }

        // Arguments have been validated at this point, and the method returns true even when the
        // type or ID was never registered.
        if (isGroup) {
            // 删除整组
            registrations.remove(type);
        } else {
            // 删除指定Id
            int count = removeRegistration(id, type);
            // 没有的话删除整组
            if (count <= 0) {
                registrations.remove(type);
            }
        }

        return true;
    }

    public int sendResult(final String type, final Object result) {
        if (TextUtils.isEmpty(type)) {
            return 0;
        }

        Map<String, Registration> registObjects = registrations.get(type);
        notifyRegistrations(registObjects, result);

        // The count is the group size, not the number of successful deliveries: a group of 3 in
        // which one WebView was already collected still returns 3.
        return registObjects != null ? registObjects.size() : 0;
    }

    /**
     * Returns 0 when the group is missing or empty, and otherwise the size after removal; an
     * unknown id leaves the size unchanged, so a group of 2 without that id still reports 2.
     */
    private int removeRegistration(String id, String type) {
        Map<String, Registration> dict = registrations.get(type);
        if (dict == null || dict.size() <= 0) {
            return 0;
        }

        dict.remove(id);
        return dict.size();
    }


    private void notifyRegistrations(Map<String, Registration> registObjects, Object result) {
        if (registObjects == null || registObjects.size() <= 0) {
            return;
        }

        Iterator<Map.Entry<String, Registration>> iterator = registObjects.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Registration> item = iterator.next();
            ActionDispatcher.dispatch(item.getValue(), result);
        }
    }
}
