/*
 * Full-screen video player that hosts a single PlayerFragment configured from the launching
 * intent's extras. The fragment is added only on first creation. After a recreation the fragment
 * manager restores it, so it is never added twice. Back first rotates from landscape to portrait
 * and only then closes the activity.
 */
package com.valsaro.beifanli.compat.selectpic;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.android.hbvideoplayer.utils.OrientationUtils;
import com.valsaro.beifanli.base.activity.BaseBeigouActivity;
import com.valsaro.beifanli.compat.R;

public class PlayerActivity extends BaseBeigouActivity {

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_video_player;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useToolBarHelper(false);

        // Hides the status bar for this window so the player fills the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment fragment = fragmentManager.findFragmentById(R.id.video_player);
        // A restored fragment is found under R.id.video_player, which skips creating a second one.
        if (null == fragment) {
            fragment = onCountDownFinish();
            fragmentManager.beginTransaction().add(R.id.video_player, fragment, "video").commit();
        }
    }

    /**
     * Maps intent extras to fragment arguments. Defaults are show_download true, full_screen_close
     * false, type 1, ratio 0.5625 (9/16) and full_screen true; auto_play is always true.
     * getExtras() must be non-null here.
     */
    protected Fragment onCountDownFinish() {
        Bundle bundle = new Bundle();
        bundle.putString("path", getIntent().getStringExtra("url"));
        bundle.putBoolean("show_download", getIntent().getBooleanExtra("show_download", true));
        bundle.putBoolean("full_screen_close", getIntent().getBooleanExtra("full_screen_close", false));
        bundle.putInt("type", HBRouter.getInt(getIntent().getExtras(), "type", 1));
        bundle.putFloat("ratio", getIntent().getExtras().getFloat("ratio", 0.5625f));
        bundle.putBoolean("full_screen", getIntent().getExtras().getBoolean("full_screen", true));
        bundle.putBoolean("auto_play", true);
        return PlayerFragment.newInstance(bundle);
    }

    @Override
    public void onBackPressed() {
        int orientation = OrientationUtils.getOrientation(this);
        // Either landscape direction first returns to portrait. Only a back press in another
        // orientation closes the activity.
        if (ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE == orientation || ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE == orientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Swipe-back is disabled along with the toolbar helper.
     */
    @Override
    protected boolean enableSwipeBack() {
        return false;
    }

    @Override
    protected boolean useToolBarHelper() {
        return false;
    }

}
