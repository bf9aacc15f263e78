/*
 * Action whose parameter carries a scene string from the JSON key "scene"; action returns null and
 * reads nothing from it.
 */
package com.calnerex.beidai.api;

import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.core.AbstractAction;

public class BeidaiTDInfoGetAction extends AbstractAction<BeidaiTDInfoGetAction.SceneParams>{

    private boolean mNeedUpload;


    @Override
    public Object action(SceneParams params) {
        return null;
    }

    class SceneParams{
        @SerializedName("scene")
        public String scene;
    }
}
