/*
 * Returns the home fragment class to show, chosen by the use_dataoke_homepage config value, which
 * is read as an Integer.
 */
package com.valsaro.beifanli.home.action;

import com.valsaro.minebex.config.HBConfigManager;
import com.valsaro.minebex.core.AbstractAction;
import com.valsaro.beifanli.home.fragment.HomeContainerFragment;
import com.valsaro.beifanli.home.fragment.HomeDataokeContainerFragment;

public class GoToHomeFragmentAction extends AbstractAction<Void> {
    @Override
    public Object action() {
        Integer useDataoke = (Integer) HBConfigManager.getInstance().getConfigValue("use_dataoke_homepage", Integer.class);
        // Any non-zero value returns HomeContainerFragment; a missing or zero value returns
        // HomeDataokeContainerFragment.
        if (useDataoke != null && useDataoke != 0) {
            return HomeContainerFragment.class;
        } else {
            return HomeDataokeContainerFragment.class;
        }
    }
}
