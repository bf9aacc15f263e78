package com.valsaro.beifanli.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valsaro.beifanli.home.R;
import com.valsaro.beifanli.home.fragment.home.HomeFeedStreamFragment;
import com.valsaro.beifanli.mine.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import backend.LocalBackend;

/**
 * The home tab: the container loads the home data and its category tabs from the server, and the
 * first tab's feed pages in the category's products after the items the home data brought.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    private AppCompatActivity activity;
    private HomeDataokeContainerFragment home;

    @Before
    public void setUp() {
        AppHost.start();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        home = new HomeDataokeContainerFragment();
        home.setArguments(new Bundle()); // the home tab, at position 0, as the tab bar hands it
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
    }

    private RecyclerView feed() {
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof HomeFeedStreamFragment && f.getView() != null) {
                PullToRefreshBase<?> list = f.getView().findViewById(R.id.rvList);
                return (RecyclerView) list.getRefreshableView();
            }
        }
        return null;
    }

    @Test
    public void firstTabFeedLoadsFromTheServer() {
        assertTrue(AppHost.waitFor(() -> !LocalBackend.get().calls("rebate.category.product.list").isEmpty()
                && feed() != null && feed().getAdapter().getItemCount() > 1));
        assertEquals(1, LocalBackend.get().calls("rebate.home.get").size());
        Map<String, String> call = LocalBackend.get().calls("rebate.category.product.list").get(0);
        assertTrue(call.toString(), Integer.parseInt(call.get("index")) >= 0);
    }
}
