package com.minebex.android.hbautumn.creator.ex;

import sdk.render.core.engine.creator.registry.ViewCreatorRegistry;

public interface IViewCreatorModule {

    /**
     * Receives the ViewCreatorRegistry that the module registers into.
     */
    void registerModule(ViewCreatorRegistry vc);
}
