/*
 * Marker type for activity lifecycle callbacks; each nested interface extends it so any one can be
 * passed to LifeCycleListener.addListener. They cover create, resume, pause, destroy, close,
 * activity results, permission results and a share-success call with an isQQ flag.
 */
package com.valsaro.android.hbhybrid;

import android.app.Activity;
import android.content.Intent;

public interface LifeCycle {

    interface OnCreateListener extends LifeCycle {

        boolean onCreate(Activity activity);
    }

    interface OnResumeListener extends LifeCycle {

        void onResume(Activity activity);
    }

    interface OnDestroyListener extends LifeCycle {

        boolean onDestroy(Activity activity);
    }

    interface OnPauseListener extends LifeCycle {
        void onPause(Activity activity);
    }

    interface OnCloseListener extends LifeCycle {

        boolean onClose(Activity activity);
    }

    interface OnActivityResultListener extends LifeCycle {

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    interface OnRequestPermissionsResultListener extends LifeCycle {
        void onRequestPermissionsResult(int requestCode, String []permissions, int[] grantResults);
    }

    interface OnShareListener extends LifeCycle {
        void shareSuccess(boolean isQQ);
    }
}
