/*
 * The registered BMIQReceivers; an incoming custom IQ goes to each receiver whose element and
 * namespace it carries.
 */
package com.valsaro.im.xmppsdk.IQ;

import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.packet.IQ;

public class IQReceiverManagner {

    /**
     * A copy-on-write list lets onReceive iterate over a snapshot while receivers are added,
     * without a ConcurrentModificationException.
     */
    private static final List<BMIQReceiver> receivers = new CopyOnWriteArrayList<>();

    public static void addReceiver(BMIQReceiver receiver) {
        // A null receiver is ignored, and one already in the list (by equals) is not added twice.
        if (receiver != null && !receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public static void onReceive(IQ iq, String xml) {
        for (BMIQReceiver receiver : receivers) {
            // This is a loose match: either the exact child element name, or the raw xml
            // containing "<" plus the element. For example, element "query" matches any xml
            // holding "<query".
            boolean elementMatches = TextUtils.equals(receiver.getElement(), iq.getChildElementName())
                    || (xml != null && receiver.getElement() != null && xml.contains("<" + receiver.getElement()));
            // A receiver with no namespace accepts any namespace. Otherwise the namespace must
            // equal the child's, or appear anywhere in the xml.
            boolean namespaceMatches = receiver.getNamespace() == null
                    || TextUtils.equals(receiver.getNamespace(), iq.getChildElementNamespace())
                    || (xml != null && xml.contains(receiver.getNamespace()));
            if (elementMatches && namespaceMatches) {
                // Every matching receiver is called, not just the first.
                receiver.onReceive(iq, iq.getStanzaId());
            }
        }
    }
}
