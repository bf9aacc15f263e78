/*
 * Bundles one view type indexer with the caller's parser, composer and indexer initiator in a
 * ServiceLocator that adapters query by class. The Builder only collects the three parts. build
 * runs the constructor, which registers every service and then lets the initiator fill the
 * indexer, so the indexer is populated before any adapter reads it.
 */
package com.valsaro.minebex.hbhotplugui;

import com.valsaro.minebex.hbhotplugui.service.IComposer;
import com.valsaro.minebex.hbhotplugui.service.IDataParser;
import com.valsaro.minebex.hbhotplugui.service.IViewTypeIndexerInitiator;
import com.valsaro.minebex.hbhotplugui.service.ServiceLocator;
import com.valsaro.minebex.hbhotplugui.viewindexer.MapViewTypeIndexer;

/**
 * Global context.
 */
public class HotPlugUI {
    private MapViewTypeIndexer viewRegistry = new MapViewTypeIndexer();
    private ServiceLocator services = new ServiceLocator();

    public static class Builder {
        private IDataParser dataParser;
        private IComposer composer;
        private IViewTypeIndexerInitiator viewTypeIndexerInitiator;

        public Builder setDataParser(IDataParser dataParser) {
            this.dataParser = dataParser;
            return this;
        }

        public Builder setComposer(IComposer composer) {
            this.composer = composer;
            return this;
        }

        public Builder setViewTypeIndexerInitiator(IViewTypeIndexerInitiator viewTypeIndexerInitiator) {
            this.viewTypeIndexerInitiator = viewTypeIndexerInitiator;
            return this;
        }

        public HotPlugUI build() {
            return new HotPlugUI(this);
        }
    }

    private HotPlugUI(Builder builder) {
        services.register(MapViewTypeIndexer.class, viewRegistry);
        // initIndexer reads the initiator back from the locator, so it must be registered before
        // that call and be set on the builder.
        services.register(IViewTypeIndexerInitiator.class, builder.viewTypeIndexerInitiator);
        services.register(IDataParser.class, builder.dataParser);
        services.register(IComposer.class, builder.composer);
        initIndexer();
    }

    public void initIndexer() {
        ((IViewTypeIndexerInitiator)services.get(IViewTypeIndexerInitiator.class)).initIndexer(viewRegistry);
    }

    /**
     * Returns Object, so callers cast to the class they asked for.
     */
    public Object getService(Class<?> clz) {
        return services.get(clz);
    }
}
