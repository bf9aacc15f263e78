/*
 * An ad needs a newer version of the app (beibeiaction://minebex/show_update): the update check
 * runs as the user's own check does, offering the newer release or saying there is none.
 */
package com.valsaro.beifanli.compat.action;

import com.valsaro.beifanli.base.utils.UpdateUtils;
import com.valsaro.minebex.AppEnv;
import com.valsaro.minebex.core.AbstractAction;

public class ShowUpdateAction extends AbstractAction<Void> {
    @Override
    public Object action() {
        UpdateUtils.checkUpdate(AppEnv.getTopContext(), true);
        return null;
    }
}
