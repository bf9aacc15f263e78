/*
 * Action that returns the MarketFragment class itself, leaving instantiation to the code that
 * invokes it.
 */
package com.valsaro.beifanli.compat.action;

import com.valsaro.minebex.core.AbstractAction;
import com.valsaro.beifanli.compat.fragment.MarketFragment;

public class GoToMarketFragmentAction extends AbstractAction<Void> {

    @Override
    public Object action() {
        return MarketFragment.class;
    }
}
