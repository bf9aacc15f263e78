/*
 * Drives SingleButtonDialog in a Robolectric activity: each test builds a model, calls
 * createDialog, shows the dialog and then reads the view fields the dialog holds after creation.
 * The first test checks that the title reaches titleView, that a model with mIsDoubleButton false
 * shows only the single-button layout, and that both bottomButton and closeView dismiss the
 * dialog. The second checks the opposite layout choice and dismissDialog.
 */
package com.valsaro.minebex.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.valsaro.minebex.model2.SingleButtonModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SingleButtonDialogTest {

    /**
     * Host activity, built again before each test, so one test's dialogs do not sit on another
     * test's window.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Sets only the title and the button-count flag; the other model fields keep their defaults,
     * so the tests vary just these two inputs.
     */
    private static SingleButtonModel model(String title, boolean doubleButton) {
        SingleButtonModel model = new SingleButtonModel();
        model.mDialogTitle = title;
        model.mIsDoubleButton = doubleButton;
        return model;
    }

    @Test
    public void showsItsTitleAndItsButtonCloses() {
        SingleButtonDialog single = new SingleButtonDialog();
        Dialog dialog = single.createDialog(activity, model("签到成功", false));
        dialog.show();
        assertEquals("签到成功", single.titleView.getText().toString());
        assertEquals(View.VISIBLE, single.singleButtonLayout.getVisibility());
        assertEquals(View.GONE, single.doubleButtonLayout.getVisibility());
        single.bottomButton.performClick();
        assertFalse(dialog.isShowing());

        // Showing the same Dialog again lets the close icon be tested on the views that the single
        // createDialog call bound.
        dialog.show();
        single.closeView.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aDoubleButtonModelShowsTheButtonPair() {
        SingleButtonDialog pair = new SingleButtonDialog();
        Dialog dialog = pair.createDialog(activity, model("确认删除？", true));
        dialog.show();
        assertEquals(View.GONE, pair.singleButtonLayout.getVisibility());
        assertEquals(View.VISIBLE, pair.doubleButtonLayout.getVisibility());
        pair.dismissDialog();
        assertFalse(dialog.isShowing());
    }
}
