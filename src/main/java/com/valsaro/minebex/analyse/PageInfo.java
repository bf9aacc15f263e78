/*
 * Forms a tree of nested pages; each node accumulates counters and builds the parameter map that
 * identifies it in reports. analyseSlots holds seven counters indexed by the SLOT_ constants. A
 * child takes its parent reference and a depth one greater. toPageModel snapshots the counters and
 * the child tree, then zeroes the counters and drops the children, while toFpsModel copies four
 * counters without resetting anything.
 */
package com.valsaro.minebex.analyse;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class PageInfo {
    public static final int SLOT_COUNT = 7;
    public static final int SLOT_DURATION = 0;
    public static final int SLOT_VISITS = 1;
    public static final int SLOT_CLICKS = 2;
    public static final int SLOT_PC = 3;
    public static final int SLOT_EXTRA = 4;
    public static final int SLOT_PV = 5;
    public static final int SLOT_FRAMES = 6;

    @Deprecated
    public final static String[] LEVEL_NAMES = {"page", "tab", "subtab"};

    /**
     * 页面嵌套深度
     */
    public int depth = 0;
    public long[] analyseSlots;
    public long[] extraSlots;
    public boolean active;
    public int frameCount;
    public Map<String, Object> params = new HashMap<>();
    public Map<String, Object> extras;
    public PageInfo parent;
    public String pageName;
    public String router;
    public HashSet<PageInfo> children = new HashSet<>();

    public PageInfo() {

        initSlots();
    }

    /**
     * The parent must be non-null; for example, a child of a top-level page gets depth 1.
     */
    public PageInfo(PageInfo pageInfo) {
        parent = pageInfo;
        depth = parent.depth + 1;
        initSlots();
    }

    private void initSlots() {
        analyseSlots = new long[SLOT_COUNT];
        Arrays.fill(analyseSlots, 0);

        extraSlots = new long[SLOT_COUNT];
        Arrays.fill(extraSlots, 0);
        frameCount = 0;
    }

    public void countFrame() {
        this.frameCount++;
    }

    public Map<String, Object> toMap() {
        return buildMap(true);
    }

    /**
     * A nested page starts from its parent's full map, so it inherits keys from its ancestors,
     * then this page's params, extras, page and router override them in that order. Example:
     * parent {page:home, router:r} with child "feed" and needRouter false gives {page:feed}, with
     * router removed unless the child sets its own.
     */
    protected Map<String, Object> buildMap(boolean needRouter) {
        boolean isTopLevel = parent == null || parent == this;
        Map<String, Object> map = isTopLevel ? new HashMap<String, Object>() : parent.toMap();
        if (!isTopLevel && !needRouter) {
            map.remove("router");
        }
        if (!params.isEmpty()) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                map.put(entry.getKey(), entry.getValue());
            }
        }

        if (extras != null) {
            map.putAll(extras);
        }

        map.put("page", pageName);

        if (!TextUtils.isEmpty(router)) {
            map.put("router", router);
        }

        return map;
    }


    /**
     * Climbs through parents to the depth-0 node and returns its pageName, so a nested page
     * reports its root page's name. Returns null if a nested node has no parent.
     */
    public String getPageName() {
        if (isTopLevel()) {
            return pageName;
        } else if (parent != null) {
            return parent.getPageName();
        }

        return null;
    }

    public String getSubPageName() {
        if (isNested()) {
            return pageName;
        }
        return null;
    }

    public boolean isTopLevel() {
        return depth == 0;
    }

    public boolean isNested() {
        return depth > 0;
    }

    public PageModel toPageModel() {
        return new PageModel(this);
    }

    public FpsModel toFpsModel() {
        return new FpsModel(this);
    }

    public static class PageModel {
        public Map id;

        public long[] analyse = new long[7];

        public List<PageModel> children;

        /**
         * Copies the counters before zeroing them, so each counted value appears in one PageModel
         * only. Children are converted recursively, and each child resets itself the same way.
         */
        public PageModel(PageInfo pageinfo) {
            for (int i = 0; i < SLOT_COUNT; i++) {
                analyse[i] = pageinfo.analyseSlots[i];
            }
            this.id = pageinfo.toMap();

            this.children = new ArrayList<>();
            for (PageInfo child : pageinfo.children) {
                children.add(child.toPageModel());
            }

            //更新PageInfo状态
            Arrays.fill(pageinfo.analyseSlots, 0);
            pageinfo.children.clear();
        }
    }

    public static class FpsModel {
        public Map id;
        public long frames;
        public long duration;
        public long pv;
        public long pc;

        /**
         * Reads the counters without resetting them, so an FpsModel taken before a PageModel sees
         * the same values.
         */
        public FpsModel(PageInfo pageInfo) {
            this.id = pageInfo.toMap();
            this.frames = pageInfo.analyseSlots[SLOT_FRAMES];
            this.duration = pageInfo.analyseSlots[SLOT_DURATION];
            this.pv = pageInfo.analyseSlots[SLOT_PV];
            this.pc = pageInfo.analyseSlots[SLOT_PC];
        }
    }
}
