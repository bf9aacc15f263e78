/*
 * Shows a debug screen that fetches a template JSON document from a URL, normalizes it, stores it
 * in the local template repository and renders it with the engine into a container. A URL can come
 * from the launching intent, a keyword, the shared history, a scanned code, the history dialog or
 * the demo button. Each of these paths ends in fetchTemplate, which parses the document, saves it,
 * builds parameters with parseParams and renders the result. The fields url, template_name,
 * params, qrcodeImage and refresh carry state between these steps and the drawer's switches and
 * buttons. Subclasses supply the scanner launch and the routing used by the popup button, and scan
 * results come back through onActivityResult.
 */
package com.minebex.android.hbautumn.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import autumn.support.core.internal.debug.DebugSwitch;
import autumn.support.core.internal.debug.PerformanceRecorder;
import autumn.support.core.internal.qrcode.QrCodeImageGenerator;
import autumn.support.core.internal.template.TemplateFile;

import com.minebex.android.hbautumn.AutumnEngine;
import com.minebex.android.hbautumn.R;
import com.minebex.android.hbautumn.template.AtmnTemplateRepository;
import com.minebex.android.hbautumn.view.AtmnLoadCompleteListener;
import com.minebex.android.hbautumn.viewholder.AtmnViewHolder;
import com.minebex.android.hbrouter.util.JsonUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The request code given to jumpToScanActivity is matched in onActivityResult, so a subclass must
 * return its scan result under that same code for the result to be handled.
 */
public abstract class AutumnDebugActivity extends Activity {
    public static final int REQUEST_CODE_BASE = 10000;
    /**
     * Codes 10010 and 10011 separate two kinds of scan. The first loads a template URL; the second
     * turns the scanned text into a QR image for the qrcode_image parameter.
     */
    public static final int REQUEST_CODE_SCAN = REQUEST_CODE_BASE + 10;
    public static final int REQUEST_CODE_SHARE_SCAN = REQUEST_CODE_BASE + 11;
    /**
     * Parameter map that parseParams rebuilds on every load. It is passed to the engine and later
     * serialized by the popup button, so it always reflects the most recent fetch.
     */
    private Map params;
    private ProgressBar progressBar;
    private FrameLayout container;
    public DrawerLayout drawerLayout;
    private AutumnEngine engine;
    /**
     * Current template URL. When it is null or empty, nothing has been loaded; the refresh,
     * auto-refresh, auto-save and share controls check for this before acting.
     */
    private String url;
    /**
     * QR image value produced by a share scan. Once set, it is added as qrcode_image to every
     * later parameter map that has a data field.
     */
    private String qrcodeImage;
    /**
     * Name used to wrap, save and render the template. It is kept across loads, so a name
     * generated or read from an earlier document is reused unless a later single-key document
     * replaces it. A value starting with keyauto marks a generated name.
     */
    private String template_name;
    /**
     * True while auto-refresh is on. It is checked after each successful render to decide whether
     * to schedule the next fetch.
     */
    private boolean refresh;
    /**
     * A message with what 1 refetches the current url. Only the auto-refresh step in fetchTemplate
     * posts it, so refreshing runs as a chain of one message per successful render.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                fetchTemplate(url);
            }
        }
    };
    /**
     * Delay in milliseconds between a successful render and the next auto-refresh fetch.
     */
    public static final int AUTO_REFRESH_DELAY_MS = 3000;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hbautumn_debug_activity);
        container = findViewById(R.id.autumn_container);
        progressBar = findViewById(R.id.progress);
        drawerLayout = findViewById(R.id.drawer_layout);
        // The engine is built once per activity and reused for every load and render.
        engine = new AutumnEngine.AutumnEngineBuilder().build(this);
        url = getIntent().getStringExtra("url");
        // The keyword is formatted into a fixed URL pattern only when the intent has no url extra.
        // An empty keyword leaves url empty.
        if (TextUtils.isEmpty(url)) {
            String keyword = getIntent().getStringExtra("keyword");
            if (!TextUtils.isEmpty(keyword)) {
                url = String.format("https://jasonbase.com/things/%s.json", keyword);
            }
        }
        // 未传入链接时加载最近一次的链接
        if (TextUtils.isEmpty(url) && !history.isEmpty()) {
            // Because history is static, this is the most recently recorded URL from any earlier
            // instance in the same process.
            url = history.get(0);
        }
        // When all three sources are empty, nothing is fetched. The screen stays blank until a URL
        // arrives from a scan, the history or the demo button.
        if (!TextUtils.isEmpty(url)) {
            fetchTemplate(url);
        }

        findViewById(R.id.qr_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToScanActivity(REQUEST_CODE_SCAN);
            }
        });
        findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });
        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(url)) {
                    fetchTemplate(url);
                } else {
                    Toast.makeText(AutumnDebugActivity.this, "刷新操作需先加载模版", Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the rendered views are removed. url, template_name and the stored template
                // are kept, so refresh loads the same template again.
                container.removeAllViews();
            }
        });

        initSwitches();
        initButtons();
    }

    private void initSwitches() {
        ((Switch) findViewById(R.id.sw_debug)).setChecked(DebugSwitch.enabled);
        findViewById(R.id.iv_debug_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AutumnDebugActivity.this);
                builder.setTitle("提示");
                builder.setNegativeButton("知道了", null);
                builder.setMessage("打开调试开关会关掉部分缓存，方便调试，并记录性能信息。");
                builder.create().show();
            }
        });
        ((Switch) findViewById(R.id.sw_debug)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is a static on DebugSwitch, so it applies to the whole process, not
                // just this screen. The switch is initialized from it on each create.
                DebugSwitch.enabled = isChecked;
            }
        });
        ((Switch) findViewById(R.id.sw_auto_refresh)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Without a loaded url, the switch is forced back off, because auto-refresh has
                // nothing to refetch.
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(AutumnDebugActivity.this, "请先加载模版", Toast.LENGTH_SHORT).show();
                    ((Switch) findViewById(R.id.sw_auto_refresh)).setChecked(false);
                    return;
                }
                if (isChecked) {
                    // Setting refresh and fetching at once starts the chain; after that, each
                    // successful render keeps it going through mHandler.
                    refresh = true;
                    fetchTemplate(url);
                } else {
                    // Turning the switch off only stops new scheduling. A message already queued
                    // still fetches once more, and after that no new one is posted.
                    refresh = false;
                }
            }
        });
        ((Switch) findViewById(R.id.sw_auto_save)).setChecked(AutumnPullTemplateService.isRunning);
        ((Switch) findViewById(R.id.sw_auto_save)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                // The tag is a one-shot marker set just before the programmatic setChecked(true)
                // in the name dialog. Seeing it here consumes the marker and skips the handler, so
                // the service is not started a second time.
                if (buttonView.getTag() instanceof Boolean && (Boolean) buttonView.getTag()) {
                    buttonView.setTag(false);
                    return;
                }
                // Every uncheck lands here and stops the service. That includes the programmatic
                // setChecked(false) calls below and those in the history and demo handlers.
                if (!isChecked) {
                    stopService(new Intent(AutumnDebugActivity.this, AutumnPullTemplateService.class));
                    Toast.makeText(AutumnDebugActivity.this, "已关闭模版自动保存服务", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(AutumnDebugActivity.this, "请先加载模版", Toast.LENGTH_SHORT).show();
                    buttonView.setChecked(false);
                    return;
                }
                // A null name or a generated keyauto name is not used for saving; the user must
                // type a name, which is passed as templateKey. The switch is reset first and
                // turned back on only after a non-blank name is confirmed.
                if (template_name == null || template_name.startsWith("keyauto")) {
                    buttonView.setChecked(false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(AutumnDebugActivity.this);
                    builder.setTitle("模版名为空，请手动指定模版名:");
                    final EditText editText = new EditText(AutumnDebugActivity.this);
                    editText.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    editText.setHint("请输入指定的模版名");
                    builder.setView(editText);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // For a blank name, a toast is shown and the switch stays off. The
                            // dialog still closes, because AlertDialog buttons dismiss it by
                            // default.
                            if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                                Toast.makeText(AutumnDebugActivity.this, "模版名不能为空", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            buttonView.setTag(true);
                            buttonView.setChecked(true);
                            Intent intent = new Intent(AutumnDebugActivity.this, AutumnPullTemplateService.class);
                            intent.putExtra("url", url);
                            intent.putExtra("templateKey", editText.getText().toString().trim());
                            startService(intent);
                            Toast.makeText(AutumnDebugActivity.this, "已开启模版自动保存服务", Toast.LENGTH_SHORT).show();
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create().show();
                } else {
                    // When a real template name exists, the service receives only the url and no
                    // templateKey.
                    Intent intent = new Intent(AutumnDebugActivity.this, AutumnPullTemplateService.class);
                    intent.putExtra("url", url);
                    startService(intent);
                    Toast.makeText(AutumnDebugActivity.this, "已开启模版自动保存服务", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initButtons() {
        findViewById(R.id.url_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (history.isEmpty()) {
                    Toast.makeText(AutumnDebugActivity.this, "空", Toast.LENGTH_SHORT).show();
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(AutumnDebugActivity.this);
                // Items are copied from the static history list in its current order, which
                // recordHistory keeps newest first.
                final String[] items = new String[history.size()];
                for (int i = 0; i < history.size(); i++) {
                    items[i] = history.get(i);
                }
                builder.setTitle("历史(点击进行加载)");
                builder.setNegativeButton("关闭", null);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking an entry moves it to the front of history and loads it. It also
                        // turns off auto-refresh and the auto-save service, so neither stays on
                        // for the newly chosen url.
                        url = items[which];
                        recordHistory(url);
                        fetchTemplate(url);
                        refresh = false;
                        ((Switch) findViewById(R.id.sw_auto_refresh)).setChecked(false);
                        stopService(new Intent(AutumnDebugActivity.this, AutumnPullTemplateService.class));
                        ((Switch) findViewById(R.id.sw_auto_save)).setChecked(false);
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        findViewById(R.id.template_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names come from the repository. The chosen name is looked up again and its
                // content is shown in an editable field; saving that field stores the parsed
                // object through putTemplates.
                final String[] names = AtmnTemplateRepository.getInstance().listTemplateNames(AutumnDebugActivity.this);
                AlertDialog.Builder builder = new AlertDialog.Builder(AutumnDebugActivity.this);
                builder.setTitle("本地模版名");
                builder.setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String name = names[which];
                        TemplateFile template = AtmnTemplateRepository.getInstance().getTemplate(AutumnDebugActivity.this, name);
                        if (template == null) {
                            Toast.makeText(AutumnDebugActivity.this, "未查到该模版", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(AutumnDebugActivity.this);
                        builder.setTitle("模版: " + name);
                        final EditText text = new EditText(AutumnDebugActivity.this);
                        text.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        // getContent receives the same name that was used for the lookup.
                        text.setText(template.getContent(name));
                        builder.setView(text);
                        builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The editor text must be a JSON object. Malformed text or a
                                // non-object throws from the parser and the save is skipped.
                                try {
                                    JsonObject object = new JsonParser().parse(text.getText().toString()).getAsJsonObject();
                                    AtmnTemplateRepository.getInstance().putTemplates(object);
                                    Toast.makeText(AutumnDebugActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(AutumnDebugActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        builder.setNegativeButton("取消", null);
                        builder.create().show();
                    }
                });
                // The search button opens a second dialog that takes a typed name instead of a
                // listed one, then follows the same view-and-edit flow.
                builder.setPositiveButton("查找", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AutumnDebugActivity.this);
                        builder.setTitle("查找模版");
                        final EditText searchText = new EditText(AutumnDebugActivity.this);
                        searchText.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        searchText.setHint("请输入需要查找的模版名");
                        builder.setView(searchText);
                        builder.setPositiveButton("查找", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final String name = searchText.getText().toString().trim();
                                if (TextUtils.isEmpty(name)) {
                                    Toast.makeText(AutumnDebugActivity.this, "模版名不能为空", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                TemplateFile template = AtmnTemplateRepository.getInstance().getTemplate(AutumnDebugActivity.this, name);
                                if (template == null) {
                                    Toast.makeText(AutumnDebugActivity.this, "未查到该模版", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(AutumnDebugActivity.this);
                                builder.setTitle("模版: " + name);
                                final EditText text = new EditText(AutumnDebugActivity.this);
                                text.setLayoutParams(new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                                text.setText(template.getContent(name));
                                builder.setView(text);
                                builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The same save rule as the listed-template editor
                                        // applies: the text must parse as a JSON object, otherwise
                                        // the failure toast shows and nothing is stored.
                                        try {
                                            JsonObject object = new JsonParser().parse(text.getText().toString()).getAsJsonObject();
                                            AtmnTemplateRepository.getInstance().putTemplates(object);
                                            Toast.makeText(AutumnDebugActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Toast.makeText(AutumnDebugActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                                builder.setNegativeButton("取消", null);
                                builder.create().show();
                            }
                        });
                        builder.create().show();
                        // The search dialog is shown first, then the name list behind it is
                        // dismissed.
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.create().show();
            }
        });
        findViewById(R.id.clear_template).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AutumnDebugActivity.this);
                builder.setTitle("提示");
                builder.setMessage("确定清除所有本地模版缓存(包含数据库和内存)吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Every stored template is cleared through the repository. The view
                        // already in the container is not removed.
                        AtmnTemplateRepository.getInstance().clear();
                        Toast.makeText(AutumnDebugActivity.this, "清除完成", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        findViewById(R.id.performance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the record list is empty, a toast is shown and the method stops. Otherwise
                // each record's toString becomes one row, and the clear button empties the shared
                // list itself.
                String[] items = new String[PerformanceRecorder.getRecords().size()];
                if (items.length == 0) {
                    Toast.makeText(AutumnDebugActivity.this, "空, 性能记录需要打开调试开关", Toast.LENGTH_SHORT).show();
                    return;
                }
                for (int i = 0; i < items.length; i++) {
                    items[i] = PerformanceRecorder.getRecords().get(i).toString();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(AutumnDebugActivity.this);
                builder.setTitle("性能记录");
                builder.setNegativeButton("关闭", null);
                builder.setPositiveButton("清除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PerformanceRecorder.getRecords().clear();
                        Toast.makeText(AutumnDebugActivity.this, "清除完成", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
                builder.setItems(items, null);
                builder.create().show();
            }
        });
        findViewById(R.id.popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Sends the parameter map from the last load as JSON under data, plus the current
                // template name, to the route handled by jumpToSomeWhere.
                bundle.putString("data", JsonUtil.toJson(params));
                bundle.putString("template_name", template_name);
                jumpToSomeWhere("minebex://bb/autumn/popview", bundle);
            }
        });
        findViewById(R.id.wechat_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(AutumnDebugActivity.this, "请先加载模版", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the template container is captured, not the whole screen.
                shareToWechat(container);
            }
        });
        findViewById(R.id.qrcode_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result returns under REQUEST_CODE_SHARE_SCAN. There the scanned text becomes
                // a QR image and the current template is reloaded.
                jumpToScanActivity(REQUEST_CODE_SHARE_SCAN);
            }
        });
        findViewById(R.id.iv_qrcode_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AutumnDebugActivity.this);
                builder.setTitle("提示");
                builder.setNegativeButton("知道了", null);
                builder.setMessage("该选项可以扫描二维码得到链接，并将链接在客户端再次生成二维码，拼接到qrcode_image字段中去生成视图。");
                builder.create().show();
            }
        });
        findViewById(R.id.wiki_demo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads a fixed demo document and records it in history, then resets both auto
                // switches, just as choosing a history entry does, and closes the drawer.
                url = "https://jasonbase.com/things/QA5b.json";
                recordHistory(url);
                fetchTemplate(url);
                refresh = false;
                ((Switch) findViewById(R.id.sw_auto_refresh)).setChecked(false);
                stopService(new Intent(AutumnDebugActivity.this, AutumnPullTemplateService.class));
                ((Switch) findViewById(R.id.sw_auto_save)).setChecked(false);
                drawerLayout.closeDrawer(Gravity.RIGHT);
            }
        });
        ((TextView) findViewById(R.id.atmn_version)).setText("ver: 2.0.19");
    }

    /**
     * Shows the progress bar, fetches JSON from url through DataFetchTask, and on success
     * normalizes, saves and renders it. The bar is hidden on error, or right after the async
     * engine load is started; it is not tied to when rendering finishes.
     */
    private void fetchTemplate(String url) {
        progressBar.setVisibility(View.VISIBLE);
        new DataFetchTask(url, new DataFetchTask.OnDataFetchListener() {
            @Override
            public void onError(String error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(AutumnDebugActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(JsonObject data) {
                JsonObject object = data;
                // A css value given as a string is parsed and replaced in place by the resulting
                // object. A string that is not a JSON object makes the parser throw at this point.
                if (object.has("css") && object.get("css").isJsonPrimitive()) {
                    String sCssObject = object.get("css").getAsString();
                    JsonObject cssObject = new JsonParser().parse(sCssObject).getAsJsonObject();
                    object.add("css", cssObject);
                }
                // A primitive html field means the document is one bare template, so it is wrapped
                // under template_name to get a name-to-template shape. If no name exists yet, one
                // is generated: for a hashCode of -12345 and a random value of 42, the name is
                // keyauto_1234542.
                if (object.has("html") && object.get("html").isJsonPrimitive()) {
                    if (TextUtils.isEmpty(template_name)) {
                        template_name = "keyauto" + String.valueOf(object.toString().hashCode()).replace("-", "_") + new Random().nextInt(10000);
                    }
                    JsonObject wrapObject = new JsonObject();
                    wrapObject.add(template_name, object);
                    object = wrapObject;
                } else {
                    // Otherwise the document is treated as already keyed by name. With exactly one
                    // key, that key becomes template_name; with several keys, the previous name is
                    // kept.
                    Set<Map.Entry<String, JsonElement>> entries = object.entrySet();
                    if (entries.size() == 1) {
                        for (Map.Entry<String, JsonElement> entry : entries) {
                            template_name = entry.getKey();
                        }
                    }
                }

                // 保存模版
                AtmnTemplateRepository.getInstance().putTemplates(object);
                // 解析
                final long current = System.currentTimeMillis();
                // parseParams builds the data map from the normalized object. current, taken just
                // before, marks the start of the load for timing.
                engine.loadDataAsync(parseParams(AutumnDebugActivity.this, object), template_name, new AutumnEngine.ILoadDataCallback() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        // A new holder is created for each load and replaces everything in the
                        // container. Its completion listener shows a toast once its view finishes
                        // loading.
                        final AtmnViewHolder holder = new AtmnViewHolder(container, template_name);
                        // 加载完成监听
                        holder.setLoadCompleteListener(new AtmnLoadCompleteListener() {
                            @Override
                            public void onLoadComplete(View view) {
                                Toast.makeText(AutumnDebugActivity.this, "加载完成", Toast.LENGTH_SHORT).show();
                            }
                        });

                        // The diff type is set from data before renderView, and the holder's view
                        // is attached only after rendering.
                        holder.updateDiffType(data);
                        engine.renderView(holder, holder.placeholder, data, template_name);
                        // 渲染视图
                        container.removeAllViews();
                        container.addView(holder.itemView);

                        final String total = System.currentTimeMillis() - current + " ms";
                        // 自动刷新
                        if (refresh) {
                            mHandler.sendEmptyMessageDelayed(1, AUTO_REFRESH_DELAY_MS);
                        }
                    }

                    @Override
                    public void onFailure(JsonObject data) {
                        Toast.makeText(AutumnDebugActivity.this, "引擎解析异常", Toast.LENGTH_SHORT).show();
                    }
                });
                // This runs right after loadDataAsync is called, so the bar can disappear before
                // the callback renders anything.
                progressBar.setVisibility(View.GONE);
            }
        }).execute();
    }

    /**
     * Replaces params with a new map and fills it from the document's data field. That field is
     * read either at the top level or, for a single-key document, inside that key's object, and it
     * may be a JSON object or a string holding one. On any exception, the stack trace is printed
     * and the map is returned as it stands, which is empty unless the Gson conversion had already
     * finished.
     */
    private Map parseParams(Context context, JsonObject object) {
        params = new HashMap<>();
        try {
            if (object.has("data")) {
                JsonObject dataObject;
                if (object.get("data").isJsonPrimitive()) {
                    String sDataObject = object.get("data").getAsString();
                    dataObject = new JsonParser().parse(sDataObject).getAsJsonObject();
                } else {
                    dataObject = object.getAsJsonObject("data");
                }
                params = new Gson().fromJson(dataObject, new TypeToken<Map<String, Object>>() {
                }.getType());
                // qrcode_image is added only when a data field was found, so a document without
                // data never receives the QR image.
                if (!TextUtils.isEmpty(qrcodeImage)) {
                    params.put("qrcode_image", qrcodeImage);
                }
            } else {
                Set<Map.Entry<String, JsonElement>> entries = object.entrySet();
                if (entries.size() == 1) {
                    // The set has a single entry here, and that entry's value must be a JSON
                    // object; otherwise getAsJsonObject throws into the catch. break leaves the
                    // loop once the data has been read.
                    String key = "";
                    for (Map.Entry<String, JsonElement> entry : entries) {
                        key = entry.getKey();
                        JsonObject value;
                        value = entry.getValue().getAsJsonObject();
                        if (value.has("data")) {
                            JsonObject dataObject;
                            if (value.get("data").isJsonPrimitive()) {
                                String sDataObject = value.get("data").getAsString();
                                dataObject = new JsonParser().parse(sDataObject).getAsJsonObject();
                            } else {
                                dataObject = value.getAsJsonObject("data");
                            }
                            params = new Gson().fromJson(dataObject, new TypeToken<Map<String, Object>>() {
                            }.getType());
                            if (!TextUtils.isEmpty(qrcodeImage)) {
                                params.put("qrcode_image", qrcodeImage);
                            }
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return params;
    }

    /**
     * Static, so the list is shared by all instances and outlives the activity within the process.
     * Index 0 holds the most recent URL.
     */
    private static List<String> history = new ArrayList<>();

    /**
     * Returns null for a null view or one that measures to zero width or height. The view is
     * measured with AT_MOST bounds: the short screen
     * side for width and the long side for height. On a 1080x2340 screen that is width ≤ 1080 and
     * height ≤ 2340.
     */
    private Bitmap captureView(View view) {
        if (view == null) {
            return null;
        }

        DisplayMetrics metrics = view.getContext().getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        int maxSize = screenHeight > screenWidth ? screenHeight : screenWidth;

        view.measure(View.MeasureSpec.makeMeasureSpec(screenWidth < screenHeight ? screenWidth : screenHeight, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(maxSize, View.MeasureSpec.AT_MOST));
        // Measurement is done on the passed view, but when that view is a non-empty ViewGroup,
        // only its first child is laid out and drawn. For the container, that child is the
        // rendered template view.
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            view = ((ViewGroup) view).getChildAt(0);
        }

        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        if (view.getMeasuredWidth() <= 0 || view.getMeasuredHeight() <= 0) {
            return null;
        }

        // scale is fixed at 1, so the bitmap is exactly the measured size of the drawn view; for
        // example, a 1080x640 view gives a 1080x640 bitmap.
        float scale = 1f;
        Bitmap bitmap = Bitmap.createBitmap((int) (view.getMeasuredWidth() * scale), (int) (view.getMeasuredHeight() * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the captured bitmap as a JPEG at quality 90 to a fixed file in the app's external
     * cache directory. It then sends the file with ACTION_SEND_MULTIPLE to one explicitly named
     * external component. A null capture means nothing has been rendered yet.
     */
    private void shareToWechat(View view) {
        Bitmap bitmap = captureView(view);
        if (bitmap == null) {
            Toast.makeText(AutumnDebugActivity.this, "请先加载模版", Toast.LENGTH_SHORT).show();
            return;
        }
        File file = new File(getApplication().getExternalCacheDir(), "autumn_image_cache");
        // The same file name is reused, so each share overwrites the previous image.
        if (file.exists()) {
            file.delete();
        }
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
            ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            Intent intent = new Intent().setComponent(componentName);
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("Kdescription", "Autumn is good!");
            ArrayList<Uri> imageUris = new ArrayList<>();
            try {
                imageUris.add(Uri.fromFile(file));
            } catch (Exception e) {
                e.printStackTrace();
            }
            intent.putExtra(Intent.EXTRA_STREAM, imageUris);
            // Any failure while writing the file or starting the target, such as an
            // ActivityNotFoundException when the component is absent, is printed and ignored.
            view.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A scan result is rewritten by prefix before loading. Text starting with autumns has only
        // its first autumn replaced, so autumns:x becomes https:x.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                //取得从扫码页返回的数据
                url = data.getStringExtra("result");
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("autumn")) {
                        url = url.replaceFirst("autumn", "http");
                    } else if (url.startsWith("jason://")) {
                        try {
                            String[] split = url.split("url=");
                            url = split[split.length - 1];
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (url.contains("beibeiapp_info")) {
                        try {
                            url = URLDecoder.decode(url);
                            String[] split = url.split("\"url\":\"");
                            url = split[split.length - 1];
                            url = url.substring(0, url.length() - 2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Every scan result handled here is recorded and fetched, whichever rule above
                // applied, including text that matched none of them.
                recordHistory(url);
                fetchTemplate(url);
            }

        } else if (requestCode == REQUEST_CODE_SHARE_SCAN && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                //取得从扫码页返回的数据
                drawerLayout.closeDrawer(Gravity.RIGHT);
                String result = data.getStringExtra("result");
                // The scanned text is encoded into a QR image value kept in qrcodeImage. The
                // refresh click then reloads url, so parseParams inserts the value as
                // qrcode_image; with no url loaded, the click only shows a toast.
                qrcodeImage = QrCodeImageGenerator.generate(this, result, 80, getPackageName());
                findViewById(R.id.refresh).performClick();
            }
        }
    }

    /**
     * Keeps history free of duplicates, newest first. Recording b on [a, b, c] gives [b, a, c],
     * and recording d on [a, b, c] gives [d, a, b, c].
     */
    private void recordHistory(String url) {
        if (!history.contains(url)) {
            history.add(0, url);
        } else {
            history.remove(url);
            history.add(0, url);
        }
    }

    /**
     * 跳转到扫码界面
     */
    public abstract void jumpToScanActivity(int requestCode);

    /**
     * The popup button is the only caller here; it passes the popview route and a bundle holding
     * data and template_name.
     */
    public abstract void jumpToSomeWhere(String target, Bundle bundle);

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Drops any pending auto-refresh message, so no fetch runs after the activity is
            // destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
