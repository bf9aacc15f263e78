/*
 * Returns the SceneTagRegistry.SCENE_TAGS object itself as the action's result.
 */
package com.valsaro.beifanli.home.action;

import com.valsaro.minebex.core.AbstractAction;
import com.valsaro.beifanli.home.util.SceneTagRegistry;

public class HomeAdsMappingAction extends AbstractAction<Void> {
    @Override
    public Object action() {
        return SceneTagRegistry.SCENE_TAGS;
    }
}
