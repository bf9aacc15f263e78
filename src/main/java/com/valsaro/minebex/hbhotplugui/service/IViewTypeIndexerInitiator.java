/*
 * Callback through which an implementer fills a given ViewTypeIndexer with its cell-to-view
 * registrations.
 */
package com.valsaro.minebex.hbhotplugui.service;

import com.valsaro.minebex.hbhotplugui.viewindexer.ViewTypeIndexer;

/**
 * 子类实现 初始化ViewHolder与ItemCell映射关系
 *
 * @see ViewTypeIndexer
 */
public interface IViewTypeIndexerInitiator {
    void initIndexer(ViewTypeIndexer indexer);
}
