/*
 * Builds each of the library's dialogs on a live Robolectric activity, shows it, and checks the
 * texts it lays out. Button and row callbacks append to a shared calls list, so the order in which
 * they ran can be asserted. setUp sets the application global and initialises Analyser with the
 * app's compat factory before any dialog is built. The tests also pin dismissal: alert buttons and
 * items close their dialog, while the list dialog with auto-dismiss off, and a custom dialog with
 * dismiss-on-click off, stay open.
 */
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
import com.minebex.common.analyse.Analyser;
import com.valsaro.beifanli.compat.analyse.CompatAnalyseFactory;
import com.valsaro.minebex.AppGlobals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HBDialogsTest {

    private Activity activity;
    /**
     * JUnit creates a new instance for each test, so this list only ever holds the current test's
     * callbacks.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        // setup takes the activity to resumed, which showing a dialog on it requires.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The analytics that HBCustomContentDialog reports to, as the app's start sets them up.
        AppGlobals.application = RuntimeEnvironment.getApplication();
        Analyser.getInstance().init(AppGlobals.application, new CompatAnalyseFactory());
    }

    @Test
    public void alertDialogShowsItsTextsAndReportsTheClickedButton() {
        // Both buttons get listeners, and the negative label is left empty to exercise the
        // fallback text checked below.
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

        // button1 is the positive button. Its listener gets BUTTON_POSITIVE as which, and the
        // dialog is closed after the click.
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
        // The item list has no id to look it up by, so the decor view tree is searched for it.
        android.widget.ListView list = findList(dialog.getWindow().getDecorView());
        assertNotNull(list);
        // Position 1 and id 1 stand for a tap on the second row, and the listener receives that
        // position as which.
        list.performItemClick(null, 1, 1);
        assertEquals("[item 1]", calls.toString());
        assertFalse(dialog.isShowing());
    }

    /**
     * Searches depth first and returns the first ListView found, or null when the tree holds none.
     */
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
        // setAutoDismiss(false) is what lets the later check find the dialog still showing after
        // both taps.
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

        // The RecyclerView is measured and laid out by hand at 480×800 and the looper idled,
        // because its rows only exist as children after a layout pass.
        RecyclerView list = dialog.findViewById(R.id.recyclerview_content);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 800);
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getAdapter().getItemCount());
        // Child 1 is the second row; the callback receives its position and its text.
        list.getChildAt(1).performClick();
        assertEquals("[1 朋友圈]", calls.toString());

        dialog.findViewById(R.id.tv_negative).performClick();
        assertEquals("[1 朋友圈, negative]", calls.toString());
        // With auto-dismiss off, neither the row tap nor the negative button closed the dialog.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void customContentDialogStacksItsTextsAndReportsItsButtons() {
        HBCustomContentDialog dialog = new HBCustomContentDialog.CustomContentBuilder(activity)
                .addTitle("开启通知")
                .addMessage("及时获得返利到账提醒")
                .addSubMessage("可在设置中关闭")
                .setLeftText("以后再说")
                .setRightText("去开启")
                .setRightCallback(new HBCustomContentDialog.ButtonCallback() {
                    @Override
                    public void onClick(HBCustomContentDialog d) {
                        calls.add("right showing=" + d.isShowing());
                    }
                })
                .setShowCloseIcon(true)
                .setCancelable(false)
                .show();
        assertTrue(dialog.isShowing());
        // The texts sit as children of the scroll view's single child, one per add call, in the
        // order they were added.
        android.widget.ScrollView scroll = dialog.findViewById(R.id.scrollview);
        android.view.ViewGroup stack = (android.view.ViewGroup) scroll.getChildAt(0);
        assertEquals(3, stack.getChildCount());
        assertEquals("开启通知", ((TextView) stack.getChildAt(0)).getText().toString());
        assertEquals("及时获得返利到账提醒", ((TextView) stack.getChildAt(1)).getText().toString());
        assertEquals("可在设置中关闭", ((TextView) stack.getChildAt(2)).getText().toString());
        // The close icon is shown because it was asked for; no icon resource was set, so the
        // header stays gone.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_close).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_header).getVisibility());
        assertEquals("以后再说", dialog.getLeftButton().getText().toString());

        // Not cancelable: back does not close it; a button closes it before its callback runs.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.getRightButton().performClick();
        assertEquals("[right showing=false]", calls.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void customContentDialogWithoutButtonTextsHidesTheButtonsAndCanStayOpen() {
        HBCustomContentDialog noButtons = new HBCustomContentDialog.CustomContentBuilder(activity)
                .addMessage("已复制").build();
        // With no button texts the whole button row is hidden, and the close icon is off unless it
        // is requested.
        assertEquals(View.GONE, noButtons.findViewById(R.id.ll_btn_container).getVisibility());
        assertEquals(View.GONE, noButtons.findViewById(R.id.iv_close).getVisibility());

        HBCustomContentDialog stays = new HBCustomContentDialog.CustomContentBuilder(activity)
                .setIconRes(android.R.drawable.ic_dialog_info)
                .addMessage("确认领取？")
                .setLeftText("取消")
                .setLeftCallback(new HBCustomContentDialog.ButtonCallback() {
                    @Override
                    public void onClick(HBCustomContentDialog d) {
                        calls.add("left");
                    }
                })
                .setDismissOnButtonClick(false)
                .show();
        // Only a left text was set, so the right button is hidden; setting the icon resource makes
        // the header visible.
        assertEquals(View.GONE, stays.getRightButton().getVisibility());
        assertEquals(View.VISIBLE, stays.findViewById(R.id.iv_header).getVisibility());
        stays.getLeftButton().performClick();
        assertEquals("[left]", calls.toString());
        // Because setDismissOnButtonClick(false) was set, the dialog stays open after the left
        // callback runs.
        assertTrue(stays.isShowing());
    }
}
