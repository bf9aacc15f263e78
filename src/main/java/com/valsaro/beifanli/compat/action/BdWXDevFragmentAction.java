/*
 * Action that creates and returns a new BdWXDevFragment instance on each call, not its class.
 */
package com.valsaro.beifanli.compat.action;

import com.valsaro.minebex.core.AbstractAction;
import com.valsaro.beifanli.base.fragment.BdWXDevFragment;

public class BdWXDevFragmentAction extends AbstractAction<Void> {
    @Override
    public Object action() {
        return new BdWXDevFragment();
    }
}
