/*
 * Shows the server-check screen by hosting CheckServerFragment through a ToolBarHelper. It also
 * takes over the back key, sending it to BackKeyHandler instead of the default activity handling.
 */
package com.valsaro.minebex.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import support.app.base.ui.BackKeyHandler;
import support.app.base.ui.ToolBarHelper;

import com.valsaro.minebex.base.R;
import com.valsaro.minebex.fragment.CheckServerFragment;

public class CheckServerActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState){
		// Set before super.onCreate runs, so the base activity sees the setting during its own
		// creation.
		useToolBarHelper(false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_server);
		ToolBarHelper toolBarHelper = new ToolBarHelper(this);
		toolBarHelper.showFragment(CheckServerFragment.class.getName(), null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Returning true consumes the back press, so the default finish never runs here.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			BackKeyHandler.handle();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
