/*
 * Groups plain event holders with public fields that callers fill in after construction, except
 * NetResultEvent, whose constructor sets all three fields.
 */
package com.valsaro.minebex.hbhotplugui.event;

import com.valsaro.minebex.hbhotplugui.clickevent.ClickEvent;
import com.valsaro.minebex.hbhotplugui.clickevent.RequestClickEvent;
import com.valsaro.minebex.model2.CommonData;

/**
 * UI 事件封装
 */
public class HotPlugEvents {
    public static class ClickEventResult {
        public CommonData commonData;
        public ClickEvent clickEvent;
        public boolean handled;
    }

    /**
     * Only needClose is set here; CellListAdapter builds one with true when a row fails to bind.
     */
    public static class CloseEvent {
        public boolean needClose;
        public String message;
        public Object payload;
        public Object extra;
        public CommonData commonData;

        public CloseEvent(boolean needClose) {
            this.needClose = needClose;
        }
    }

    public static class NetworkResponse {
        public String message;
        public Object payload;
        public Object extra;
        public boolean success;
        public CommonData commonData;
    }

    /**
     * Pairs the request-type click event with whether its network call succeeded and the
     * CommonData passed in.
     */
    public static class NetResultEvent {
        public boolean netSuccess;
        public RequestClickEvent httpEvent;
        public CommonData commonData;

        public NetResultEvent(boolean isNetSuccess, RequestClickEvent httpEvent, CommonData commonData){
            this.netSuccess = isNetSuccess;
            this.httpEvent = httpEvent;
            this.commonData = commonData;
        }
    }


}
