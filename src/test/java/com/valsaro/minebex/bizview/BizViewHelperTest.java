/*
 * Checks how BizViewHelper turns a row's JSON into a view. getViewType picks a type from the
 * model, createViewHolder builds the matching holder in a FrameLayout parent, and bindViewHolder
 * fills it, in the order a RecyclerView adapter calls them. setUp writes a small local PNG so that
 * image rows load from disk. The tests check the holder class, the sizes and colours bound, and
 * the click callback of the icon row.
 */
package com.valsaro.minebex.bizview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.valsaro.minebex.bizview.holder.BaseBizHolder;
import com.valsaro.minebex.bizview.holder.BundleLineHolder;
import com.valsaro.minebex.bizview.holder.IconHolder;
import com.valsaro.minebex.bizview.holder.ImageBannerHolder;
import com.valsaro.minebex.bizview.model.BizModel;
import com.valsaro.minebex.bizview.model.IBaseBizModel;
import com.valsaro.minebex.bizview.util.BizViewHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A biz list's rows as its adapter runs them: a view type for the row's type, its holder, then its data bound. */
@RunWith(RobolectricTestRunner.class)
public class BizViewHelperTest {
    private ViewGroup parent;
    /** A local image, so that no load goes to the network and none fails. */
    private String img;

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new FrameLayout(activity);
        activity.setContentView(parent);
        // A 4×4 PNG in the cache folder, whose path stands in for every image URL.
        File file = new File(activity.getCacheDir(), "icon.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        img = file.getPath();
    }

    /**
     * Gson maps the JSON onto BizModel. The model's type picks the view type, and the holder gets
     * a null click listener and position 0.
     */
    private RecyclerView.ViewHolder bind(String json) {
        BizModel model = new Gson().fromJson(json, BizModel.class);
        RecyclerView.ViewHolder holder = BizViewHelper.createViewHolder(parent, BizViewHelper.getViewType(model), null);
        BizViewHelper.bindViewHolder(holder, model, 0);
        return holder;
    }

    @Test
    public void bundleLineTakesItsColourAndHeight() {
        // Each row's fields sit under a key equal to its type.
        RecyclerView.ViewHolder holder = bind("{\"type\":\"type_bundle_line\",\"type_bundle_line\":{\"bg_color\":\"#FF0000\",\"height\":10}}");

        assertTrue(holder instanceof BundleLineHolder);
        View line = holder.itemView.findViewById(R.id.bundle_line);
        // "#FF0000" parses to opaque red, 0xFFFF0000.
        assertEquals(0xFFFF0000, ((ColorDrawable) line.getBackground()).getColor());
        float density = parent.getResources().getDisplayMetrics().density;
        // Height is given in dp: 10 dp at density 1.5 is 15 px. A delta of 1 allows for rounding.
        assertEquals(Math.round(10 * density), line.getLayoutParams().height, 1);
    }

    @Test
    public void iconRowShowsOneCellAnIcon() {
        RecyclerView.ViewHolder holder = bind("{\"type\":\"type_icon_ad\",\"type_icon_ad\":{\"icons\":["
                + "{\"title\":\"Coupons\",\"img\":\"" + img + "\"},{\"title\":\"Sign in\",\"img\":\"" + img + "\"}]}}");

        assertTrue(holder instanceof IconHolder);
        LinearLayout row = (LinearLayout) holder.itemView;
        assertEquals(2, row.getChildCount());
        // The second cell's second child is its title TextView.
        assertEquals("Sign in", ((TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(1)).getText().toString());
    }

    @Test
    public void iconTapTellsTheListenerWhichIcon() {
        BizModel model = new Gson().fromJson("{\"type\":\"type_icon_ad\",\"type_icon_ad\":{\"icons\":["
                + "{\"title\":\"Coupons\",\"img\":\"" + img + "\"},{\"title\":\"Sign in\",\"img\":\"" + img + "\"}]}}", BizModel.class);
        final List<IBaseBizModel> models = new ArrayList<>();
        final List<Integer> positions = new ArrayList<>();
        // Built directly so that a listener can be passed, which bind() sets to null.
        RecyclerView.ViewHolder holder = IconHolder.create(parent.getContext(), parent, new BaseBizHolder.OnItemViewClickListener() {
            @Override
            public void onItemViewClick(View view, IBaseBizModel clicked, int position) {
                models.add(clicked);
                positions.add(position);
            }
        }, null);
        // Bound at position 3, while the callback is expected to report the icon's index.
        BizViewHelper.bindViewHolder(holder, model, 3);

        ((ViewGroup) holder.itemView).getChildAt(1).performClick();

        assertEquals(1, models.size());
        // The listener receives the row's iconModel, not the whole BizModel.
        assertSame(model.iconModel, models.get(0));
        // The reported position indexes mIcons. The second cell gives 1, which is "Sign in", not
        // the holder's 3.
        assertEquals("Sign in", model.iconModel.mIcons.get(positions.get(0)).title);
    }

    @Test
    public void bannerKeepsItsAspectRatioAtTheScreenWidth() {
        // A 750×300 banner at a screen width of 1080 px is expected to be 432 px high, since the
        // height is width × 300 / 750.
        RecyclerView.ViewHolder holder = bind("{\"type\":\"type_img_banner\",\"type_img_banner\":{\"img\":\"" + img + "\",\"width\":750,\"height\":300,\"target\":\"\"}}");

        assertTrue(holder instanceof ImageBannerHolder);
        int width = parent.getResources().getDisplayMetrics().widthPixels;
        assertEquals((int) (width * 300f / 750), holder.itemView.getLayoutParams().height);
        assertEquals(View.VISIBLE, holder.itemView.getVisibility());
    }

    @Test
    public void unknownTypeGetsADivider() {
        // A type the helper does not know falls back to the divider holder rather than failing.
        assertTrue(bind("{\"type\":\"type_future_card\"}") instanceof BundleLineHolder);
    }
}
