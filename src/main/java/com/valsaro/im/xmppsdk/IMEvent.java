/*
 * EventBus event of the IM client: a type (2: a headline arrived) and its data. sIsSendEvent
 * switches the headline events on.
 */
package com.valsaro.im.xmppsdk;

public class IMEvent {

    public static final int TYPE_HEADLINE = 2;

    public static boolean sIsSendEvent = true;

    public final int type;
    public final Object data;

    public IMEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
