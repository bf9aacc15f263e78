package com.minebex.android.hbautumn.creator.ex;

import autumn.support.core.render.creator.factory.ViewCreatorFactory;

public interface IViewCreatorModule {

    /**
     * Receives the ViewCreatorFactory that the module registers its creators into.
     */
    void registerCreators(ViewCreatorFactory vc);
}
