/*
 * Shows the screen used while the server check fails, with retry and exit buttons and an optional
 * message from the "desc" argument. Retry runs ServerStatusTask against the configured check URL.
 * Status 1 leads to gotoNext, which records the app version when it changed, then opens the home
 * route and finishes the activity. The fragment stays subscribed to EventBus until onDestroyView,
 * so a RecoverEvent posted by the check service shows a recover dialog whose button takes the same
 * gotoNext path.
 */
package com.valsaro.minebex.fragment;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import base.lib.core.AppContext;
import base.lib.core.Routes;
import base.lib.core.config.ConfigManager;
import base.lib.core.event.RecoverEvent;
import base.lib.core.monitor.check.CheckServerHelper;
import base.lib.core.upgrade.UpgradeState;
import base.lib.core.utils.AppUtils;
import base.lib.core.utils.ExitUtils;
import base.lib.core.utils.JsonUtils;
import base.lib.core.utils.PreferenceUtils;

import com.minebex.android.hbrouter.HBRouter;
import com.google.gson.reflect.TypeToken;
import com.valsaro.minebex.base.R;
import com.valsaro.minebex.net.StringRequest;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class CheckServerFragment extends BaseFragment implements View.OnClickListener {
    private Button btn_refresh;
    private Button btn_exit;
    private ProgressBar pb_refresh;
    private TextView mTvDesc;
    private String mDesc;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Called both after a successful retry and from the recover dialog. A missing stored code
     * reads as 0, so on a first run with version code 42 the check 0 != 42 stores 42 and the
     * version name and sets the upgraded flag; the next launch compares 42 with 42 and skips this.
     */
    private void gotoNext() {
        // 更新版本
        int versionOld = PreferenceUtils.getInt(AppContext.get(), "version_code", 0);
        int versionNew = AppUtils.getVersionCode(AppContext.get());
        if (versionOld != versionNew) {
            PreferenceUtils.putInt(AppContext.get(), "version_code", AppUtils.getVersionCode(AppContext.get()));
            PreferenceUtils.putString(AppContext.get(), "version_name", AppUtils.getVersionName(AppContext.get()));
            UpgradeState.setUpgraded(AppContext.get(), true);
        }

        // 跳转继续完成启动
        if (getActivity() == null) return;

        // The version record above is written even when the fragment is detached, since only
        // navigation needs the activity; finishing removes this screen once the home screen is
        // opened.
        HBRouter.open(getActivity(), "minebex://" + Routes.HOME);
        getActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_check_server, container, false);

        // onDestroyView unregisters, so a view rebuilt for the same fragment instance subscribes
        // again here; the isRegistered guard skips the call when onCreate already registered.
        initView();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return mFragmentView;
    }

    private void initView() {
        btn_refresh = (Button) findViewById(R.id.btn_refresh);
        btn_exit = (Button) findViewById(R.id.btn_exit);
        pb_refresh = (ProgressBar) findViewById(R.id.pb_refresh);
        mTvDesc = (TextView) findViewById(R.id.tv_message);
        // mDesc was read from the arguments in onCreate, which runs before this; a null or empty
        // value keeps the layout's own text.
        if (!TextUtils.isEmpty(mDesc)) {
            mTvDesc.setText(mDesc);
        }

        btn_refresh.setOnClickListener(this);
        btn_exit.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mDesc = getArguments().getString("desc");
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_refresh) {
            // Each tap builds a new task, since an AsyncTask instance can execute only once;
            // onPreExecute disables this button so taps don't start overlapping checks.
            new ServerStatusTask().execute();
        } else if (id == R.id.btn_exit) {
            ExitUtils.exitApp();
        }
    }

    /**
     * Runs one server check per tap. It yields -1 when the request or parsing fails or "status" is
     * not plain digits. Only 1 leaves the screen; any other result restores the retry controls.
     */
    public class ServerStatusTask extends AsyncTask<Void, Void, Integer> {

        private ServerStatusTask() {
        }

        @Override
        public void onPreExecute() {
            btn_refresh.setEnabled(false);
            pb_refresh.setVisibility(View.VISIBLE);
        }

        @Override
        public Integer doInBackground(Void... params) {

            int status = -1;
            try {
                StringRequest request = new StringRequest(ConfigManager.getInstance().getCheckServerUrl());
                String response = request.execute();

                HashMap<String, String> map = JsonUtils.fromJson(response, new TypeToken<HashMap<String, String>>() {
                }.getType());
                // A value such as "-1" or "1.0" fails isDigitsOnly and leaves -1; a digit string
                // too large for int, such as "99999999999", makes parseInt throw, and the catch
                // below leaves -1.
                if (TextUtils.isDigitsOnly(map.get("status"))) {
                    status = Integer.parseInt(map.get("status"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return status;
        }

        @Override
        public void onPostExecute(Integer stat) {
            // Anything but 1 restores the retry controls; 1 leaves the screen.
            if (stat != 1) {
                //still offline
                pb_refresh.setVisibility(View.GONE);
                btn_refresh.setEnabled(true);
            } else if (stat == 1) {
                // online
                gotoNext();
            }
        }

    }

    @Override
    public void onDestroyView() {
        // Drops the view's background drawable before teardown, using setBackground on API 16 and
        // later and setBackgroundDrawable below it.
        if (Build.VERSION.SDK_INT >= 16) mFragmentView.setBackground(null);
        else mFragmentView.setBackgroundDrawable(null);
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Receives the RecoverEvent that CheckServerService posts; the onEventMainThread name makes
     * EventBus deliver it on the UI thread, which the dialog needs. No dialog is shown once the
     * fragment has lost its activity.
     */
    public void onEventMainThread(RecoverEvent recoverEvent) {
        //系统恢复
        if (getActivity() == null) return;
        CheckServerHelper.showRecoverDialog(getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gotoNext();
            }
        });
    }
}
