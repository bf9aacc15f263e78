/*
 * Matches incoming IQ replies to requests registered as pending under their stanza id. Each
 * pending id maps to an integer type, and each type maps to one listener. onReceive looks up the
 * reply's stanza id, notifies that type's listener if there is one, then removes the pending entry
 * so a repeated reply is ignored. Both maps are concurrent, so registering and receiving may
 * happen on different threads. An id must be added with addPending before its reply arrives, or
 * the reply is skipped.
 */
package com.valsaro.minebex.im;

import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.im.xmppsdk.IQ.BMIQReceiver;
import com.valsaro.im.xmppsdk.IQ.IQResponseListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.packet.IQ;

public abstract class BaseBMIQReceiver<T extends IQ> extends BMIQReceiver<T> {
    private static final String TAG = "BaseBMIQReceiver";
    protected Map<String, Integer> pendingTypes = new ConcurrentHashMap<String, Integer>();
    protected Map<Integer, IQResponseListener> responseListeners = new ConcurrentHashMap<Integer, IQResponseListener>();


    public BaseBMIQReceiver(String element, String namespace) {
        super(element, namespace);
    }

    /**
     * One listener per type: a second call with the same type replaces the first.
     */
    public void addResponseListener(IQResponseListener listener, int type) {
        responseListeners.put(type, listener);
    }

    public void clear() {
        pendingTypes.clear();
        responseListeners.clear();
    }

    @Override
    public void onReceive(IQ resultIQ, String packetId) {
        LogUtils.debug(TAG, "onReceive " + getClass().getSimpleName());
        String stanzaId = resultIQ.getStanzaId();
        // Replies whose stanza id was never registered, or was already handled, are ignored.
        Integer type = pendingTypes.get(stanzaId);
        if (type != null) {
            if (responseListeners.get(type) != null) {
                responseListeners.get(type).onReceive();
            }
            removePending(stanzaId);
        }
    }

    /**
     * Returns false and keeps the original type when the id is already pending.
     */
    public boolean addPending(String IQId, int type) {

        if (!pendingTypes.containsKey(IQId)) {
            pendingTypes.put(IQId, type);
            return true;
        } else {
            return false;
        }
    }

    public boolean removePending(String IQId) {

        if (pendingTypes.containsKey(IQId)) {
            pendingTypes.remove(IQId);
            return true;
        } else {
            return false;
        }

    }

    public boolean isPending(String IQId) {
       return pendingTypes.containsKey(IQId);
    }


    /**
     * Precondition: the id must be pending. Otherwise get returns null and unboxing to int throws
     * NullPointerException.
     */
    public int getPendingType(String IQId) {
        return pendingTypes.get(IQId);
    }

    public void clearResponseListeners() {
        responseListeners.clear();
    }
}
