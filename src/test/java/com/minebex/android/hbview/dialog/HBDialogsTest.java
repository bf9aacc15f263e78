package com.minebex.android.hbview.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minebex.android.hbview.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HBDialogsTest {

    private Activity activity;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void alertDialogShowsItsTextsAndReportsTheClickedButton() {
        HBAlertDialog dialog = new HBAlertDialog.Builder(activity)
                .setMessage2("权限申请")
                .setTitle2("需要存储权限")
                .setCancelable3(false)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        calls.add("positive " + which);
                    }
                })
                .setNegativeButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        calls.add("negative " + which);
                    }
                })
                .show();

        assertTrue(dialog.isShowing());
        assertEquals("权限申请", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("需要存储权限", ((TextView) dialog.findViewById(android.R.id.title)).getText().toString());
        // An empty label falls back to the platform's cancel text.
        TextView negative = dialog.findViewById(android.R.id.button2);
        assertEquals(activity.getString(android.R.string.cancel), negative.getText().toString());

        dialog.findViewById(android.R.id.button1).performClick();
        assertEquals("[positive " + DialogInterface.BUTTON_POSITIVE + "]", calls.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void alertDialogItemsReportTheTappedRowAndClose() {
        HBAlertDialog dialog = new HBAlertDialog.Builder(activity)
                .setItems(new CharSequence[]{"相册", "拍照"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        calls.add("item " + which);
                    }
                })
                .show();
        android.widget.ListView list = findList(dialog.getWindow().getDecorView());
        assertNotNull(list);
        list.performItemClick(null, 1, 1);
        assertEquals("[item 1]", calls.toString());
        assertFalse(dialog.isShowing());
    }

    private static android.widget.ListView findList(View view) {
        if (view instanceof android.widget.ListView) {
            return (android.widget.ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void simpleListDialogReportsItemAndButtons() {
        HBSimpleListDialog dialog = new HBSimpleListDialog.SimpleListBuilder(activity)
                .setTitle("分享到")
                .setItems("微信", "朋友圈")
                .setItemCallback(new HBSimpleListDialog.ListCallback() {
                    @Override
                    public void onSelect(HBSimpleListDialog d, View itemView, int position, CharSequence text) {
                        calls.add(position + " " + text);
                    }
                })
                .setAutoDismiss(false)
                .setNegativeText("取消")
                .setNegativeCallback(new HBSimpleListDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(HBSimpleListDialog d) {
                        calls.add("negative");
                    }
                })
                .show();
        assertTrue(dialog.isShowing());
        assertEquals("分享到", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());

        RecyclerView list = dialog.findViewById(R.id.recyclerview_content);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 800);
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getAdapter().getItemCount());
        list.getChildAt(1).performClick();
        assertEquals("[1 朋友圈]", calls.toString());

        dialog.findViewById(R.id.tv_negative).performClick();
        assertEquals("[1 朋友圈, negative]", calls.toString());
        assertTrue(dialog.isShowing());
    }
}
