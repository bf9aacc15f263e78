package com.valsaro.minebex.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.MinebexConfig;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.utils.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.LocalBackend;

/** The config poll: ConfigManager.start fetches the config method and HBConfigManager then holds the answer. */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    @Test
    public void pollUpdatesTheConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppGlobals.application = app;
        AppGlobals.context = app;
        NetClient.init(app);
        LocalBackend.start();
        LocalBackend.reset();
        LocalBackend.pointApp(app);
        // an older config: the app's start sends the API calls to its api_url (here), it lacks the report url
        JSONObject stale = JSON.parseObject(LocalBackend.configJson());
        stale.remove("error_report_url");
        HBConfigManager.saveConfig(stale.toJSONString());
        assertNull(HBConfigManager.getInstance().getErrorReportUrl());
        // and no etag of a config an earlier class fetched (the store outlives a test's application): the fetch would get 304
        PrefsUtils.removePref(app, "com.valsaro.minebex.config.HBConfigManager.config", "Minebex-Etag");

        ConfigManager.getInstance().start();
        for (int i = 0; i < 400 && (HBConfigManager.getInstance().getErrorReportUrl() == null || !ConfigManager.getInstance().isLoaded()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(ConfigManager.getInstance().isLoaded());
        assertFalse(LocalBackend.get().calls(MinebexConfig.appConfigApi).isEmpty());
        assertEquals(LocalBackend.url("/trace/e1"), HBConfigManager.getInstance().getErrorReportUrl());
    }
}
