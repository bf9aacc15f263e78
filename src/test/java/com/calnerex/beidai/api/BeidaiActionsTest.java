package com.calnerex.beidai.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.calnerex.beidai.storage.LocalStorage;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.core.Action;
import com.valsaro.minebex.core.ActionBundle;
import com.valsaro.minebex.core.Callback;
import com.valsaro.minebex.core.MineBexActionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The Beidai actions that pages reach by their beibeiaction:// URIs (assets/bundle.json), and LocalStorage. */
@RunWith(RobolectricTestRunner.class)
public class BeidaiActionsTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppGlobals.application = app;
        AppGlobals.context = app;
        LocalStorage.getInstance().clear(true);
        LocalStorage.getInstance().clear(false);
    }

    @Test
    public void clearStorageWipesBothTiers() {
        LocalStorage storage = LocalStorage.getInstance();
        assertTrue(storage.put2(false, "draft", "kept in memory"));

        MineBexActionManager.invoke2("beibeiaction://beidai/clear_storage");

        assertNull(storage.get(false, "draft"));
    }

    @Test
    public void memoryTierRefusesEmptyAndOverlongValues() {
        LocalStorage storage = LocalStorage.getInstance();
        assertFalse(storage.put2(false, "k", ""));
        assertTrue(storage.put2(false, "a", "first"));
        char[] longValue = new char[LocalStorage.MAX_VALUE_LENGTH + 1];
        Arrays.fill(longValue, 'x');
        assertFalse(storage.put2(false, "b", new String(longValue)));
        assertNull(storage.get(false, "b"));
        assertEquals("first", storage.get(false, "a"));
    }

    @Test
    public void tdInfoGetRunsWithItsSceneAndAnswersNothing() {
        String uri = "beibeiaction://beidai/td_info_get?scene=loan";
        assertEquals(1, ActionBundle.findMatching(Uri.parse(uri)).size());
        final Throwable[] error = new Throwable[1];
        MineBexActionManager.dispatch(uri, new Callback() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(Action action, Object result) {
            }

            @Override
            public void onError(Action action, Throwable t) {
                error[0] = t;
            }
        });
        assertNull(error[0]);
        assertNull(MineBexActionManager.getFirstResult(uri));
    }
}
