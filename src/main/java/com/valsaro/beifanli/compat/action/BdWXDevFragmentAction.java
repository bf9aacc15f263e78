/*
 * Action that returns the fragment class of a Weex tab, the personal center (MineFragment: the
 * Weex page plus its rating prompt); HomeActivity instantiates it.
 */
package com.valsaro.beifanli.compat.action;

import com.valsaro.minebex.core.AbstractAction;
import com.valsaro.beifanli.mine.fragment.MineFragment;

public class BdWXDevFragmentAction extends AbstractAction<Void> {
    @Override
    public Object action() {
        return MineFragment.class;
    }
}
