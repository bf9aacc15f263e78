/*
 * Runs the offline-cache download service against the local backend and checks its effect through
 * WebCacheUtils. It also checks that saving a config with a new hybrid_cache_version starts that
 * service. The first test sets up the app globals, NetClient and analytics itself before starting
 * the server, then polls until a page URL has a cached file path.
 */
package com.valsaro.minebex.module.hybird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.minebex.common.analyse.Analyser;
import com.valsaro.beifanli.compat.analyse.CompatAnalyseFactory;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.config.HBConfigManager;
import com.valsaro.minebex.netlibrary.NetClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.LocalBackend;

/**
 * The H5 offline cache: the service fetches the package list, downloads and unzips the packages; a
 * config naming a new package version starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadCacheServcieTest {

    /**
     * Polls up to 200 times with 50 ms sleeps, about ten seconds, idling the main looper on each
     * pass; returns null when the page never gets a cached path.
     */
    private static String waitForCachedPath(String url) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String path = WebCacheUtils.getCachedPath(url);
            if (path != null) {
                return path;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void serviceDownloadsAndUnzipsThePackagesOfTheList() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        AppGlobals.application = context;
        AppGlobals.context = context;
        NetClient.init(context);
        Analyser.getInstance().init(context, new CompatAnalyseFactory());
        String base = LocalBackend.start();
        LocalBackend.pointApp(context);
        String page = base + "/h5/help/index.html";
        // No cached copy exists before the service runs, so the path found later comes from this
        // run.
        assertNull(WebCacheUtils.getCachedPath(page));

        // create followed by startCommand(0, 1) runs onStartCommand once with no flags and start
        // id 1.
        Robolectric.buildService(LoadCacheServcie.class, new Intent()).create().startCommand(0, 1);

        String path = waitForCachedPath(page);
        assertNotNull(path);
        String html = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        // A loose check that the unzipped file holds markup rather than nothing.
        assertTrue(html.contains("<"));
        assertEquals("1", WebCacheUtils.getConfigVersion());
    }

    @Test
    public void aNewPackageVersionInTheConfigStartsTheService() {
        Application context = RuntimeEnvironment.getApplication();
        LocalBackend.start();
        LocalBackend.pointApp(context);
        JsonObject config = JsonParser.parseString(LocalBackend.configJson()).getAsJsonObject();
        // nanoTime makes the version differ from any saved before, so the save counts as a new
        // version.
        config.addProperty("hybrid_cache_version", "v" + System.nanoTime());
        // getNextStartedService pops one intent per call, so this drains the queue and the next
        // intent read has to come from saveConfig.
        while (shadowOf(context).getNextStartedService() != null) {
            // services the app's start and the first config started
        }
        try {
            HBConfigManager.saveConfig(config.toString());
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(context).getNextStartedService();
            assertEquals(LoadCacheServcie.class.getName(), started.getComponent().getClassName());
        } finally {
            // Puts back the backend's own config so later tests do not see the made-up version.
            HBConfigManager.saveConfig(LocalBackend.configJson());
        }
    }
}
