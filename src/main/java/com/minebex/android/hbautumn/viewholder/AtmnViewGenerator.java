/*
 * Turns request data into a view by having an AutumnEngine fetch JSON for it and render that JSON
 * into a root AtmnViewHolder. The holder is stored as a tag on the parent ViewGroup, so each
 * parent keeps one holder across calls. The first render for a parent creates the holder and
 * renders it in full. Later renders either rebuild the content, when the holder reports a changed
 * diff_type, or push the new data to the existing views. The render step exists in a blocking form
 * and in a callback form, and instances come only from the nested Builder.
 */
package com.minebex.android.hbautumn.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import support.engine.core.common.convert.MapConverter;

import com.minebex.android.hbautumn.AutumnEngine;
import com.minebex.android.hbautumn.R;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 无损视图创建器
 */
public class AtmnViewGenerator {
    private static final String TAG = "AtmnViewGenerator";

    /**
     * 无损架构引擎
     */
    private AutumnEngine engine;
    private Context context;
    private Map<String, JsonObject> jsonCache = new HashMap<>();
    private Map<Integer, Integer> idMap = new HashMap<>();
    private Map<String, Integer> typeIndexMap = new HashMap<>();

    private static long sequenceNumber = 0;

    /**
     * Runs synchronously and returns null when the engine yields no data, leaving any existing
     * holder untouched. A Map request is used as is, and any other object is first converted with
     * MapConverter.
     */
    public View inflateView(ViewGroup parent, boolean hasAdd, Object reqData, String cacheKey) {
        AtmnViewHolder rootVH;
        Map<String, Object> params;
        if (reqData instanceof Map) {
            params = (Map<String, Object>) reqData;
        } else {
            params = MapConverter.toMap(reqData);
        }
        JsonObject data = engine.fetchData(params, cacheKey);
        if (data == null) {
            return null;
        }

        // A missing tag marks the first render for this parent. When hasAdd is false, the caller
        // must attach the returned itemView itself. The diff_type is recorded before rendering so
        // that the next call can compare against it.
        if (parent.getTag(R.id.autumn_vh_tag) == null) {
            rootVH = new AtmnViewHolder(parent, cacheKey);
            if (hasAdd) {
                parent.addView(rootVH.itemView);
            }
            rootVH.updateDiffType(data);

            engine.renderView(rootVH, rootVH.placeholder, data, cacheKey);
            parent.setTag(R.id.autumn_vh_tag, rootVH);
        } else {
            rootVH = (AtmnViewHolder) parent.getTag(R.id.autumn_vh_tag);

            // hasDataChanged also stores the new diff_type. A change clears the old content and
            // renders into a fresh stub. An unchanged type only forwards the data to the holder's
            // refreshable.
            if (rootVH.hasDataChanged(data)) {
                rootVH.resetPlaceholder();

                engine.renderView(rootVH, rootVH.placeholder, data, cacheKey);
            } else {
                rootVH.refresh(data);
            }
        }
        return rootVH.itemView;
    }

    /**
     * 构造方法
     *
     * @param builder Builder
     */
    public AtmnViewGenerator(Builder builder) {
        this.context = Builder.getContext(builder);
        this.engine = Builder.getEngine(builder);

    }

    /**
     * Always throws, so the only way to get a working instance is the Builder constructor.
     */
    public AtmnViewGenerator() {
        throw new IllegalStateException("please use Builder!");
    }

    /**
     * Fire-and-forget form that always adds the view to the parent and reports neither progress
     * nor failure.
     */
    public void render(ViewGroup parent, Object reqData, final String cacheKey) {
        renderAsync(parent, true, reqData, cacheKey, null);
    }

    public void renderAsync(final ViewGroup parent,
                            final boolean hasAdd,
                            Object reqData,
                            final String cacheKey,
                            final ViewCreateListener listener) {
        // onPrepare fires before the load starts, so callers can show loading state first.
        if (listener != null) {
            listener.onPrepare();
        }
        Map<String, Object> params;
        if (reqData instanceof Map) {
            params = (Map<String, Object>) reqData;
        } else {
            params = MapConverter.toMap(reqData);
        }
        engine.loadDataAsync(params, cacheKey, new AutumnEngine.ILoadDataCallback() {
            @Override
            public void onSuccess(JsonObject data) {
                AtmnViewHolder rootVH;

                if (parent.getTag(R.id.autumn_vh_tag) == null) {
                    rootVH = new AtmnViewHolder(parent, cacheKey);
                    if (hasAdd) {
                        parent.addView(rootVH.itemView);
                    }

                    rootVH.updateDiffType(data);
                    engine.renderView(rootVH, rootVH.placeholder, data, cacheKey);
                    parent.setTag(R.id.autumn_vh_tag, rootVH);
                } else {
                    rootVH = (AtmnViewHolder) parent.getTag(R.id.autumn_vh_tag);

                    if (rootVH.hasDataChanged(data)) {
                        rootVH.resetPlaceholder();
                        engine.renderView(rootVH, rootVH.placeholder, data, cacheKey);
                    } else {
                        rootVH.refresh(data);
                    }
                }
                //回调vh
                if (listener != null) {
                    listener.onViewCreated(rootVH.itemView);
                }
            }

            @Override
            public void onFailure(JsonObject fallbackData) {
                if (listener != null) {
                    listener.onViewCreated(null);
                }
            }
        });
    }

    public AutumnEngine getEngine() {
        return engine;
    }

    /**
     * Static accessor, equivalent to calling getEngine on the given instance.
     */
    public static AutumnEngine engineOf(AtmnViewGenerator autumnViewGenerator) {
        return autumnViewGenerator.engine;
    }

    /**
     * 重置无损
     */
    public void reset() {
        engine.reset();
    }

    /**
     * 刷新无损模板
     */
    public void updateData(JsonObject templates) {
        this.engine.updateTemplate(templates);
    }

    /**
     * 无损视图创建器构造器 使用建造者模式
     */
    public static class Builder {
        private Context context;
        private AutumnEngine engine;

        public Builder(Context context) {
            this.context = context;
        }

        public static Context getContext(Builder builder) {
            return builder.context;
        }

        public static AutumnEngine getEngine(Builder builder) {
            return builder.engine;
        }

        /**
         * If setEngine was never called, a default engine is built from the Builder's context, so
         * the generator always gets an engine.
         */
        public AtmnViewGenerator build() {

            if (engine == null) {
                engine = new AutumnEngine.AutumnEngineBuilder()
                        .build(context);
            }

            return new AtmnViewGenerator(this);
        }

        public Builder setEngine(AutumnEngine engine) {
            this.engine = engine;
            return this;
        }
    }

    /**
     * Callbacks come only from renderAsync. onViewCreated receives null when loading fails.
     */
    public interface ViewCreateListener {

        /**
         * 当开始创建视图时（如去获取json数据）
         */
        void onPrepare();

        /**
         * @param view 创建好的视图
         */
        void onViewCreated(View view);
    }
}
