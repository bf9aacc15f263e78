/*
 * Adds passing a JS click listener and runtime name into a view before binding.
 */
package com.minebex.android.hbautumn.view;

import com.minebex.android.hbautumn.AutumnEngine;

public interface IAutumnBaseViewGroupLeaf extends IAutumnBaseView {
    void setJsRuntime(AutumnEngine.OnJsClickListener clickListener, String jsName);
}
