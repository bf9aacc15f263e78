/*
 * Feeds an AutumnListBox server answers directly through render, as its fragment would, and checks
 * the cards its recycler shows. setUp inflates the fragment's layout, builds the box on it with an
 * Autumn engine and records every status change. The answer helper wraps a row list into a full
 * answer that carries the box and template definitions. The recycler helper measures and lays out
 * the list so that rows bind. cards, find and text then read the bound holders and their rendered
 * views.
 */
package com.valsaro.minebex.bizview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.minebex.android.hbautumn.AutumnEngine;
import com.minebex.android.hbautumn.view.AtmnYogaLayout;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.bizview.autumn_box.AutumnBox;
import com.valsaro.minebex.bizview.autumn_box.AutumnBoxApiRequest;
import com.valsaro.minebex.bizview.autumn_box.AutumnListBox;
import com.valsaro.minebex.bizview.holder.AutumnHolder;
import com.valsaro.minebex.bizview.model.AutumnItemModel;
import com.valsaro.minebex.bizview.model.BizModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** An Autumn list box as its fragment drives it: an answer's rows become cards rendered from their templates. */
@RunWith(RobolectricTestRunner.class)
public class AutumnBoxListTest {
    /**
     * One body box, "feed", reads its rows from data.list. Its single card, "goods", selects rows
     * whose type is "goods". The "feed-goods" template prints title and price, which the first
     * test expects as "Tea 9.9".
     */
    private static final String BOXES = "\"boxes\":{\"body\":{\"identifier\":\"feed\",\"path\":\"data.list\","
            + "\"cards\":{\"goods\":{\"select\":{\"type\":\"goods\"}}}}},"
            + "\"templates\":{\"feed-goods\":{\"html\":\"<div><span>{{title}}</span> <span>{{price}}</span></div>\",\"css\":{}}}";

    private View root;
    private AutumnListBox box;
    /**
     * Every status the box reports, in order. The tests read the last one or check whether one is
     * present.
     */
    private final List<Integer> statuses = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = LayoutInflater.from(activity).inflate(R.layout.biz_autumn_list_box_fragment, null);
        activity.setContentView(root);
        Bundle args = new Bundle();
        args.putString(AutumnBox.KEY_API_URL, "feed/<page>");
        args.putString(AutumnBox.KEY_API_METHOD, "feed.get");
        box = new AutumnListBox(root, new AutumnEngine.AutumnEngineBuilder().build(activity), args);
        // Registered before any render, so no status goes unrecorded.
        box.setStatusListener(new AutumnBox.OnStatusChangeListener() {
            @Override
            public void onStatusChanged(int status) {
                statuses.add(status);
            }
        });
    }

    /**
     * Example: answer("[]") gives {"has_more":false,"data":{"list":[]},…boxes and templates…}.
     * has_more is false, so this is the only page.
     */
    private static JsonObject answer(String list) {
        return JsonParser.parseString("{\"has_more\":false,\"data\":{\"list\":" + list + "}," + BOXES + "}").getAsJsonObject();
    }

    private RecyclerView recycler() {
        // A RecyclerView creates and binds no children until it is measured and laid out. The
        // fixed 720×1280 pass makes the rows bind without a real frame.
        RecyclerView recyclerView = ((PullToRefreshRecyclerView) root.findViewById(R.id.autumn_box_recycle_view)).getRefreshableView();
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 720, 1280);
        return recyclerView;
    }

    /**
     * Keeps only AutumnHolder children, so the count includes no holder of another type.
     */
    private static List<AutumnHolder> cards(RecyclerView recyclerView) {
        List<AutumnHolder> cards = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            if (holder instanceof AutumnHolder) {
                cards.add((AutumnHolder) holder);
            }
        }
        return cards;
    }

    /**
     * Depth-first search that returns the first view of the given type, or null.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Concatenates the text of every TextView under the view, depth-first in child order.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    @Test
    public void rowsMatchingACardRenderWithTheirData() {
        // The "notice" row matches no card, so one card out of two rows is expected.
        box.render(answer("[{\"type\":\"goods\",\"goods\":{\"title\":\"Tea\",\"price\":\"9.9\"}},{\"type\":\"notice\"}]"));

        List<AutumnHolder> cards = cards(recycler());
        assertEquals(1, cards.size());
        assertEquals("Tea 9.9", text(cards.get(0).itemView));
        // The last status, not only any status, must be success.
        assertEquals(AutumnBox.STATUS_SUCCESS, (int) statuses.get(statuses.size() - 1));
    }

    @Test
    public void emptyFirstPageReportsEmpty() {
        // An empty first page must report EMPTY and never SUCCESS.
        box.render(answer("[]"));

        assertTrue(cards(recycler()).isEmpty());
        assertTrue(statuses.contains(AutumnBox.STATUS_EMPTY));
        assertFalse(statuses.contains(AutumnBox.STATUS_SUCCESS));
    }

    @Test
    public void sameLayoutTypeRefreshesTheCardInPlace() {
        // diff_type "a" is repeated in the rebind below, so both data sets have the same layout
        // type.
        box.render(answer("[{\"type\":\"goods\",\"goods\":{\"title\":\"Tea\",\"price\":\"9.9\",\"diff_type\":\"a\"}}]"));
        AutumnHolder card = cards(recycler()).get(0);
        View rendered = find(card.itemView, AtmnYogaLayout.class);
        assertNotNull(rendered);

        // Builds by hand the model the box makes for an Autumn row: type_autumn, the template name
        // and the row's data.
        BizModel model = new BizModel();
        model.type = "type_autumn";
        model.autumnModel = new AutumnItemModel();
        model.autumnModel.mAdTemplateName = "feed-goods";
        model.autumnModel.data = JsonParser.parseString("{\"title\":\"Coffee\",\"price\":\"12\",\"diff_type\":\"a\"}").getAsJsonObject();
        card.bindData(model, 0);

        // The same AtmnYogaLayout instance proves the card was refreshed in place rather than
        // rebuilt, while its text shows the new data.
        assertSame(rendered, find(card.itemView, AtmnYogaLayout.class));
        assertEquals("Coffee 12", text(card.itemView));
    }

    @Test
    public void aCustomHostIsWhereTheRequestGoes() {
        AppGlobals.application = RuntimeEnvironment.getApplication();
        okhttp3.HttpUrl url = new AutumnBoxApiRequest().setHost("http://127.0.0.1:8080/box")
                .applyApiMethod("feed.get").build().url();
        assertEquals("127.0.0.1", url.host());
        assertEquals("/box", url.encodedPath());
    }
}
