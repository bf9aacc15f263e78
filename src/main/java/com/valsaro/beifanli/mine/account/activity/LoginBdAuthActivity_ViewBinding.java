/*
 * Connects the tvConfirm view to LoginBdAuthActivity.confirmAuth through a debouncing click
 * listener, and removes that listener again in unbind.
 */
package com.valsaro.beifanli.mine.account.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valsaro.beifanli.mine.R;

public class LoginBdAuthActivity_ViewBinding implements Unbinder {
  private LoginBdAuthActivity target;

  private View confirmButton;

  public LoginBdAuthActivity_ViewBinding(LoginBdAuthActivity target) {
    // Uses the window's decor view as the root for looking up views.
    this(target, target.getWindow().getDecorView());
  }

  public LoginBdAuthActivity_ViewBinding(final LoginBdAuthActivity target, View source) {
    this.target = target;

    View view;
    // Throws if tvConfirm is not in the layout; the description string names the bound method.
    view = Utils.findRequiredView(source, R.id.tvConfirm, "method 'confirmAuth'");
    confirmButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirmAuth();
      }
    });
  }

  @Override
  public void unbind() {
    LoginBdAuthActivity target = this.target;
    // A binding can be cleared only once; a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    confirmButton.setOnClickListener(null);
    confirmButton = null;
  }
}
