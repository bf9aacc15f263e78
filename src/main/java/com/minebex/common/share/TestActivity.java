/*
 * Hosts a share menu as its whole content view. It forwards activity results, new intents and its
 * own destruction to the static ShareManager, so the platform chosen from the menu is tied to this
 * screen's lifetime.
 */
package com.minebex.common.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.minebex.common.share.platform.ShareManager;
import com.minebex.common.share.view.ShareMenuDialog;

public class TestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareMenuDialog shareMenuDialog = new ShareMenuDialog();
        View view = shareMenuDialog.createMenuView(this, "weixin_qzone_qq_weibo_copy", null);
        setContentView(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ShareManager.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping ShareManager's current platform here keeps it from outliving this activity.
        ShareManager.clear();
    }
}
