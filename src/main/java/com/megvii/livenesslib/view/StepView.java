/*
 * Shows a liveness prompt panel and, once started, a three-step progress strip in which each step
 * has a round progress ring, a pass mark, a title and connecting points. A caller drives it in
 * order. changeType with step 0 hides the prompt and resets every step. changeType with 1 and then
 * 2 completes the earlier ring and activates the next. verifyProcess fills the current ring from a
 * remaining time, and finishStep completes the third. All state lives in child views looked up
 * once at construction.
 */
package com.megvii.livenesslib.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calnerex.beidai.coupon.CouponFontLoader;
import com.calnerex.beidai.megvii.R;

import java.lang.reflect.Method;

public class StepView extends FrameLayout {

	public StepView(Context context) {
		super(context);
		initViews();
	}

	public StepView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public StepView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private RoundProgressBar progressBar1;
	private View content1;
	private View pass1;
	private TextView title1;
	private RoundProgressBar progressBar2;
	private View content2;
	private View pass2;
	private TextView title2;
	private RoundProgressBar progressBar3;
	private View content3;
	private View pass3;
	private TextView title3;
	private View point1;
	private View point2;
	private View point3;
	private View point4;
	private View point5;
	private View point6;

	private View promptView;
	private View stepLayout;

	private void initViews() {
		// Both layouts are inflated without attaching and then added, so the prompt and step
		// panels are sibling children of this frame, and the findViewById calls below search both
		// of them.
		promptView = LayoutInflater.from(getContext()).inflate(R.layout.beidai_view_liveness_prompt, this, false);
		stepLayout = LayoutInflater.from(getContext()).inflate(R.layout.beidai_view_liveness_step, this, false);
		addView(promptView);
		addView(stepLayout);
		promptView.setVisibility(VISIBLE);
		stepLayout.setVisibility(GONE);
		if(hasNavigationBar(getContext())) {
			// Each layout has its own view_divider, so the lookup is scoped to each panel, since a
			// plain findViewById on this view returns only the first match. Without a navigation
			// bar the dividers keep their layout visibility.
			promptView.findViewById(R.id.view_divider).setVisibility(VISIBLE);
			stepLayout.findViewById(R.id.view_divider).setVisibility(VISIBLE);
		}
		progressBar1 = (RoundProgressBar) findViewById(R.id.view_progress_1);
		content1 = findViewById(R.id.view_conteng_1);
		pass1 = findViewById(R.id.view_pass_1);
		title1 = (TextView) findViewById(R.id.view_title_1);

		progressBar2 = (RoundProgressBar) findViewById(R.id.view_progress_2);
		content2 = findViewById(R.id.view_conteng_2);
		pass2 = findViewById(R.id.view_pass_2);
		title2 = (TextView) findViewById(R.id.view_title_2);

		progressBar3 = (RoundProgressBar) findViewById(R.id.view_progress_3);
		content3 = findViewById(R.id.view_conteng_3);
		pass3 = findViewById(R.id.view_pass_3);
		title3 = (TextView) findViewById(R.id.view_title_3);

		title1.setTypeface(CouponFontLoader.getTypeface(getContext()));
		title2.setTypeface(CouponFontLoader.getTypeface(getContext()));
		title3.setTypeface(CouponFontLoader.getTypeface(getContext()));

		point1 = findViewById(R.id.view_point_1);
		point2 = findViewById(R.id.view_point_2);
		point3 = findViewById(R.id.view_point_3);
		point4 = findViewById(R.id.view_point_4);
		point5 = findViewById(R.id.view_point_5);
		point6 = findViewById(R.id.view_point_6);
	}

	/**
	 * Updates are incremental: only step 0 resets, while 1 and other values touch just the step
	 * they complete. Skipping step 1 therefore leaves the first ring empty and its pass mark
	 * hidden. Any value other than 0 or 1, negatives included, is handled as step 2.
	 */
	public void changeType(long durations, int step) {
		if (step == 0) {
			promptView.setVisibility(GONE);
			stepLayout.setVisibility(VISIBLE);
			progressBar1.setProgress(0);
			progressBar2.setProgress(0);
			progressBar3.setProgress(0);
			content1.setEnabled(true);
			content2.setEnabled(false);
			content3.setEnabled(false);
			pass1.setVisibility(GONE);
			pass2.setVisibility(GONE);
			pass3.setVisibility(GONE);
			title1.setVisibility(VISIBLE);
			title2.setVisibility(VISIBLE);
			title3.setVisibility(VISIBLE);
			title1.setEnabled(true);
			title2.setEnabled(false);
			title3.setEnabled(false);
			point1.setEnabled(false);
			point2.setEnabled(false);
			point3.setEnabled(false);
			point4.setEnabled(false);
			point5.setEnabled(false);
			point6.setEnabled(false);
		} else if (step == 1) {
			progressBar1.setProgress(100);
			content2.setEnabled(true);
			pass1.setVisibility(VISIBLE);
			title1.setVisibility(GONE);
			title2.setEnabled(true);
			point1.setEnabled(true);
			point2.setEnabled(true);
			point3.setEnabled(true);
		} else {
			progressBar2.setProgress(100);
			content3.setEnabled(true);
			pass2.setVisibility(VISIBLE);
			title2.setVisibility(GONE);
			title3.setEnabled(true);
			point1.setEnabled(true);
			point2.setEnabled(true);
			point3.setEnabled(true);
			point4.setEnabled(true);
			point5.setEnabled(true);
			point6.setEnabled(true);
		}
	}

	/**
	 * Completes the third step like the branches of changeType; points and enabled states are left
	 * as the step-2 branch set them.
	 */
	public void finishStep() {
		progressBar3.setProgress(100);
		pass3.setVisibility(VISIBLE);
		title3.setVisibility(GONE);
	}

	public void verifyProcess(int step, long remainingTime) {
		// Turns remainingTime into a percentage with long integer division at 100 units per point.
		// For example, 10000 or more gives 0 after clamping, 3050 gives 100 - 30 = 70, and 0 or
		// less gives 100, so the ring fills as time runs out.
		int time = (int) (100 - (remainingTime / 100));
		if (time > 100)
			time = 100;
		if (time < 0)
			time = 0;
		// Step 1 drives the second ring and 2 the third; 0 and any other value drive the first.
		if (step == 1) {
			progressBar2.setProgress(time);
		} else if (step == 2) {
			progressBar3.setProgress(time);
		} else {
			progressBar1.setProgress(time);
		}
	}

	private boolean hasNavigationBar(Context context) {
		Resources resources = context.getResources();
		// getIdentifier returns 0 when the framework has no config_showNavigationBar boolean, and
		// the check then falls back to the absence of a permanent menu key.
		int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
		if (id != 0) {
			boolean hasNav = resources.getBoolean(id);
			String navOverride = getNavBarOverride();
			// The qemu.hw.mainkeys property overrides the resource: "1" means no bar, "0" forces
			// one, and null or anything else keeps the resource value.
			if ("1".equals(navOverride)) {
				hasNav = false;
			} else if ("0".equals(navOverride)) {
				hasNav = true;
			}
			return hasNav;
		} else {
			return !ViewConfiguration.get(context).hasPermanentMenuKey();
		}
	}

	/**
	 * 获取原有虚拟栏状态
	 */
	private String getNavBarOverride() {
		String ret = null;
		// The hidden SystemProperties class is reached by reflection, only on API 19 or later. Any
		// failure is swallowed and null is returned, which hasNavigationBar treats as no override.
		if (Build.VERSION.SDK_INT >= 19) {
			try {
				Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
				Method systemPropertiesGetMethod;
				systemPropertiesGetMethod = systemPropertiesClass.getDeclaredMethod("get", String.class);
				systemPropertiesGetMethod.setAccessible(true);
				ret = (String) systemPropertiesGetMethod.invoke(null, "qemu.hw.mainkeys");
			} catch (Throwable e) {
			}
		}

		return ret;
	}
}
