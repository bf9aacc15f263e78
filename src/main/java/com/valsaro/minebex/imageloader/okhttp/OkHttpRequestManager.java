/*
 * The app's RequestManager type: Glide builds one per Activity, Fragment or the application
 * through the factory that GeneratedAppGlideModuleImpl hands it, so GlideFacade can return it.
 */
package com.valsaro.minebex.imageloader.okhttp;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

public class OkHttpRequestManager extends RequestManager {

    public OkHttpRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }
}
