/*
 * Renders a JSON-described template into an Android view inside a ViewStub, then wires in data
 * binding, styles, JS click dispatch and lifecycle forwarding. Build it through
 * AutumnEngineBuilder. The builder sets the creator module before init, and init creates the
 * JsRenderer, registers the module's creators and installs the Mustache helpers. renderView
 * inflates a placeholder frame and loads the template file. It asks the creator factory for a view
 * creator, binds the data and collects the lifecycle views. The lifecycle callbacks are then
 * passed to each collected view that is still alive. fetchData and loadDataAsync hand the renderer
 * and the helper map to DataFetcher.
 */
package com.minebex.android.hbautumn;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import autumn.support.core.render.DataFetcher;
import autumn.support.core.render.binding.DataBinder;
import autumn.support.core.render.creator.factory.ViewCreatorFactory;
import autumn.support.core.render.js.JsRenderer;
import autumn.support.core.render.script.ScriptEvaluator;
import autumn.support.core.render.stats.PerformanceRecorder;
import autumn.support.core.render.style.StyleResolver;
import autumn.support.core.render.template.TemplateFile;

import com.minebex.android.hbautumn.creator.IViewCreator;
import com.minebex.android.hbautumn.creator.ex.IViewCreatorModule;
import com.minebex.android.hbautumn.template.AtmnTemplateRepository;
import com.minebex.android.hbautumn.view.AtmnYogaLayout;
import com.minebex.android.hbautumn.view.IAutumnLifecycle;
import com.minebex.android.hbautumn.viewholder.AtmnViewHolder;
import com.google.gson.JsonObject;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

import java.io.IOException;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 入口类 Autumn模板渲染引擎
 */
public class AutumnEngine implements IAutumnLifecycle {
    private static final String TAG = "AutumnEngine";
    private Context context; // 全局的context
    private JsRenderer renderer;
    /**
     * Creators registered in init go into whatever instance ViewCreatorFactory.getInstance()
     * returns; the adapters call the same method when they pick creators.
     */
    private final ViewCreatorFactory creatorFactory = ViewCreatorFactory.getInstance(); // View创造者工厂，维护各种style->View的构造逻辑，可扩展
    // 所有需要生命周期管理的子view
    private List<WeakReference<View>> lifecycleChildren = new ArrayList<>();

    /**
     * Named Mustache lambdas filled by registerHelpers and passed to DataFetcher with every fetch.
     */
    private HashMap<String, Object> variables = new HashMap<>(); // 模板辅助函数
    /**
     * Created lazily by getJsClickListener and handed to each DataBinder.
     */
    private OnJsClickListener jsClickListener; // js点击事件监听器，传递给创造器用
    private String pageId;
    private IViewCreatorModule viewCreatorModule;

    public interface OnJsClickListener {
        void onJsClick(String eventId, String data);
    }

    /**
     * These read the field at call time, so the inner classes below see the renderer created in
     * init; before init they return null.
     */
    public static JsRenderer getRenderer(AutumnEngine engine) {
        return engine.renderer;
    }

    public static Context getContext(AutumnEngine engine) {
        return engine.context;
    }

    /**
     * 渲染视图
     * @return 渲染后得到的view
     */
    private ViewGroup inflateView(AtmnViewHolder holder, ViewStub stub, JsonObject data, String realUrl) {
        /** 统计 */
        PerformanceRecorder.Session render = PerformanceRecorder.start(realUrl);

        // The layout must be set before inflate. A ViewStub can be inflated only once, so every
        // render needs a fresh stub.
        stub.setLayoutResource(R.layout.hbautumn_view_placeholder_frame);
        // Inflating replaces the stub in its parent; the frame is then found by id inside the
        // inflated layout.
        FrameLayout frame = (FrameLayout) stub.inflate()
                .findViewById(R.id.template_autumn_placeholder_frame);
        /** 统计 加载json文件 */
        TemplateFile file = loadTemplate(realUrl);

        /** create view */
        String pJsKey = data.get("js_key").getAsString();
        // The creator is chosen from the data object itself.
        IViewCreator creator = creatorFactory.getCreator(data);
        // The js_key read from data is required, because a missing key makes data.get return null
        // and the getAsString call throw. The template content is given to the binder as its
        // global data.
        DataBinder engine = new DataBinder(context, file.content, getJsClickListener(), pJsKey);
        View view = creator.createView(frame, data, engine);
        // The load-complete listener is passed on only when the root is an AtmnYogaLayout and the
        // holder exists and has a listener.
        if (view instanceof  AtmnYogaLayout) {
            if (holder != null && holder.getLoadCompleteListener() != null) {
                ((AtmnYogaLayout) view).setLoadCompleteListener(holder.getLoadCompleteListener());
            }
        }
        // The view is attached to the frame before the template styles are applied to it.
        frame.addView(view);
        StyleResolver.apply(view, file.content);

        /** init engine */
        engine.bind(data); // 启动起来
        // Each render appends to this list and nothing here clears it, so lifecycle callbacks
        // reach views from every earlier render still referenced.
        lifecycleChildren.addAll(engine.getLifecycleViews()); // 收集需要生命周期管理的组件
        if (holder != null) {
            // The holder keeps the binder so it can refresh the bound data later.
            holder.setRefreshable(engine);
        }

        /** 统计 */
        PerformanceRecorder.stop(render);
        // stop must come before report so the session has an end time.
        PerformanceRecorder.report(render);

        return frame;
    }

    /**
     * public API - 主动调用，将url对应的模板渲染成view
     * @param realUrl template url
     */
    public ViewGroup renderView(AtmnViewHolder holder, ViewStub stub, JsonObject data, String realUrl) {
        // With null data the stub is left uninflated.
        if (data == null) {
            return null;
        }
        return inflateView(holder, stub, data, realUrl);
    }

    // 不带ViewHolder的便捷渲染方式
    public void renderIntoStub(ViewStub stub, JsonObject json, String realUrl) {
        // The returned frame is discarded; the view is already placed where the stub was.
        renderView(null, stub, json, realUrl);
    }

    public OnJsClickListener getJsClickListener() {
        // The listener resolves the renderer on each click, so clicks need init to have run.
        if (jsClickListener == null) {
            jsClickListener = new OnJsClickListener() {
                @Override
                public void onJsClick(String eventId, String data) {
                    getRenderer(AutumnEngine.this).onJsClick(eventId, data);
                }
            };
        }
        return jsClickListener;
    }

    // 加载模板json文件
    public TemplateFile loadTemplate(String realUrl) {
        return AtmnTemplateRepository.getInstance().getTemplate(context, realUrl);
    }

    // 获取页面数据
    public <T> JsonObject fetchData(T param, String realUrl) {
        return DataFetcher.fetch(realUrl, param, renderer, variables);
    }

    // 异步获取页面数据
    public <T> void loadDataAsync(T param, String realUrl, ILoadDataCallback callback) {
        // The varargs reach the task in the order url, param, renderer, variables. On the shared
        // thread-pool executor several loads can run at once.
        new DataFetcher.DataLoadTask(context, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                realUrl, param, renderer, variables);
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        // Order matters: the context is needed by the renderer, and the module's creators are
        // registered only here. A module set after init is never registered.
        this.context = context;

        renderer = new JsRenderer(context);

        if (viewCreatorModule != null) {
            viewCreatorModule.registerCreators(creatorFactory);
        }

        /** 内置全局辅助函数(过滤器) */
        registerHelpers();
    }

    /**
     * 注册mustache模板的helper函数（过滤器）
     */
    public void registerHelpers() {
        // The fragment text is rendered to get an event id. Any non-String result from the
        // renderer writes an empty string.
        variables.put("renderEvent", new Mustache.Lambda() {
            @Override
            public void execute(Template.Fragment frag, Writer out) throws IOException {
                String eventId = frag.execute();
                Object sVal = getRenderer(AutumnEngine.this).renderEvent(eventId);
                if (sVal instanceof String) {
                    out.write((String) sVal);
                } else {
                    out.write("");
                }
            }
        });

        // 执行js的过滤器
        variables.put("eval", new Mustache.Lambda() {
            @Override
            public void execute(Template.Fragment frag, Writer out) throws IOException {
                String script = frag.execute();
                // The rendered fragment text is run as a script, and String.valueOf writes a null
                // result as "null".
                Object res = ScriptEvaluator.evaluate(getContext(AutumnEngine.this), script);
                out.write(String.valueOf(res));
            }
        });
    }

    public void setViewCreatorModule(IViewCreatorModule module) {
        this.viewCreatorModule = module;
    }

    /**
     * 重置，清理资源
     */
    public void reset() {
        // This releases the renderer but keeps the reference, and the collected lifecycle views
        // stay in the list.
        renderer.release();
    }

    public void setPageId(String id) {
        pageId = id;
    }

    /** **********************************
     * 生命周期
     ********************************** **/
    @Override
    public void onCreate() {
        // 组件的生命周期触发
        for (WeakReference<View> pendingComp : lifecycleChildren) {
            // Views already collected or not implementing IAutumnLifecycle are skipped, but their
            // entries stay in the list.
            if (pendingComp.get() != null && pendingComp.get() instanceof IAutumnLifecycle) {
                ((IAutumnLifecycle) pendingComp.get()).onCreate();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The same walk as onCreate; the other callbacks below repeat it.
        for (WeakReference<View> pendingComp : lifecycleChildren) {
            if (pendingComp.get() != null && pendingComp.get() instanceof IAutumnLifecycle) {
                ((IAutumnLifecycle) pendingComp.get()).onDestroy();
            }
        }
    }

    @Override
    public void onPause() {
        for (WeakReference<View> pendingComp : lifecycleChildren) {
            if (pendingComp.get() != null && pendingComp.get() instanceof IAutumnLifecycle) {
                ((IAutumnLifecycle) pendingComp.get()).onPause();
            }
        }
    }

    @Override
    public void onResume() {
        for (WeakReference<View> pendingComp : lifecycleChildren) {
            if (pendingComp.get() != null && pendingComp.get() instanceof IAutumnLifecycle) {
                ((IAutumnLifecycle) pendingComp.get()).onResume();
            }
        }
    }

    @Override
    public void onStart() {
        for (WeakReference<View> pendingComp : lifecycleChildren) {
            if (pendingComp.get() != null && pendingComp.get() instanceof IAutumnLifecycle) {
                ((IAutumnLifecycle) pendingComp.get()).onStart();
            }
        }
    }

    @Override
    public void onStop() {
        for (WeakReference<View> pendingComp : lifecycleChildren) {
            if (pendingComp.get() != null && pendingComp.get() instanceof IAutumnLifecycle) {
                ((IAutumnLifecycle) pendingComp.get()).onStop();
            }
        }
    }

    @Deprecated
    public void updateTemplate(JsonObject props) {
        // Template JSON is pushed straight into the repository shared by all engines.
        AtmnTemplateRepository.getInstance().putTemplates(props);
    }

    /** ***************************
     * 回调接口
     ****************************/

    /**
     * 数据加载回调
     */
    public interface ILoadDataCallback {
        /**
         * Called by DataLoadTask with the fetched data or an error object.
         */
        void onSuccess(JsonObject data);
        void onFailure(JsonObject errData);
    }

    /** ***************************
     * builder
     ****************************/
    /**
     * 建造者模式
     */
    public static class AutumnEngineBuilder {
        private IViewCreatorModule creatorModule;

        /**
         * setViewCreatorModule must run before init so that the module's creators are registered.
         */
        public AutumnEngine build(Context context) {
            AutumnEngine engine = new AutumnEngine();
            engine.setViewCreatorModule(creatorModule);
            engine.init(context);

            return engine;
        }

        public AutumnEngineBuilder setCreatorModule(IViewCreatorModule creatorModule) {
            this.creatorModule = creatorModule;
            return this;
        }
    }
}
