package com.minebex.common.share.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.common.share.R;
import com.minebex.common.share.ShareModel;

/**
 * Function: 站内路由跳转
 */

public class RouterPlatform extends Platform {
    @Override
    public void login(Context context) {

    }

    @Override
    public void share(Context context, ShareModel model) throws IllegalArgumentException {
        // Nothing happens when routePath is empty or the context is not an Activity, and no
        // listener or callback is told.
        if (!TextUtils.isEmpty(model.routePath)) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                Intent intent = new Intent();
                intent.setClass(activity, HBRouter.getActivityName("minebex://" + model.routePath));
                intent.putExtra("tab", 0);
                activity.startActivity(intent);
                // The transition is set right after startActivity so that it applies to this
                // launch.
                activity.overridePendingTransition(R.anim.push_right_in, R.anim.right_out);
            }
        }
    }

    @Override
    public void release(Context context) {

    }

}
