/* Stand-in for the Weex SDK (com.taobao.weex, not served by any registry; a renderer with its own JS engine). Names of attributes, styles and events. */
package com.taobao.weex.common;

public class Constants {
    public interface Name {
        String VALUE = "value";
        String COLOR = "color";
        String FONT_SIZE = "fontSize";
        String LINE_HEIGHT = "lineHeight";
        String SRC = "src";
        String SHOW_LOADING = "showLoading";
        String VISIBILITY = "visibility";
        String DISABLED = "disabled";
        String DISPLAY = "display";
        String BACKGROUND_COLOR = "backgroundColor";
        String WIDTH = "width";
        String HEIGHT = "height";
        String PLACEHOLDER = "placeholder";
    }

    public interface Event {
        String CLICK = "click";
        String ERROR = "error";
        String RECEIVEDTITLE = "receivedtitle";
        String PAGESTART = "pagestart";
        String PAGEFINISH = "pagefinish";
        String REFRESH = "refresh";
        String PULLING_DOWN = "pullingdown";
        String CHANGE = "change";
    }

    public interface Value {
        String VISIBLE = "visible";
        String HIDDEN = "hidden";
    }
}
