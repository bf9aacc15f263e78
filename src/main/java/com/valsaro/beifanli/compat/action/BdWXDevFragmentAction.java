/*
 * Action that returns the BdWXDevFragment class (the Weex tab page); HomeActivity instantiates it.
 */
package com.valsaro.beifanli.compat.action;

import com.valsaro.minebex.core.AbstractAction;
import com.valsaro.beifanli.base.fragment.BdWXDevFragment;

public class BdWXDevFragmentAction extends AbstractAction<Void> {
    @Override
    public Object action() {
        return BdWXDevFragment.class;
    }
}
