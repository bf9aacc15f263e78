/*
 * Base list adapter that holds its rows in items and implements the analytics hooks of
 * AnalyseAdapter. Each hook walks a range of rows and collects ids from those that implement
 * IdAnalyse. getItemTitle and joinIdsUpToChecked join ids from row 0 up to a position, while
 * getTagName and getTagValue join the id or the recommendation id over an inclusive start–end
 * range. fetchExtra groups the rows by track key into PageToStringHelpClass entries. getView
 * returns null here, and subclasses may call onBindItemView to notify an optional
 * OnDataBindingListener. The list passed in is stored by reference, so add and clear calls change
 * the caller's list too.
 */
package com.valsaro.minebex.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.valsaro.minebex.analyse.IdAnalyse;
import com.valsaro.minebex.analyse.superclass.AnalyseAdapter;
import com.valsaro.minebex.model2.PageToStringHelpClass;
import com.valsaro.minebex.recyclerview.OnDataBindingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseListAdapter<T> extends AnalyseAdapter {
    protected Activity activity;
    protected List<T> items;
    private OnDataBindingListener listener;

    public BaseListAdapter(Activity activity) {
        this(activity, new ArrayList<T>());
    }

    /**
     * A null list is replaced by an empty ArrayList. setItems can later make items null, which the
     * null checks below handle.
     */
    public BaseListAdapter(Activity activity, List<T> items) {
        this.activity = activity;
        this.items = items;
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
    }

    public void setDataBindingListener(OnDataBindingListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        // Any failure, such as an out-of-range position, is printed and returned as null instead
        // of being thrown.
        try {
            return items.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an id changes when rows are inserted or removed before that
        // row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Returns no view; subclasses override this to build rows.
        return null;
    }

    protected void onBindItemView(View view, int position) {
        if (listener != null) {
            listener.onBindBasicItemView(view, position);
        }
    }

    public List<T> getItems() {
        return items;
    }

    @Deprecated
    public void setItems(List<T> items) {
        // Stores the caller's list itself without notifying observers, and a null argument makes
        // getCount return zero.
        this.items = items;
    }

    public void addItem(T item) {
        if (items != null) {
            items.add(item);
        }
    }

    @Deprecated
    public void addAllItems(List<T> items) {
        if (this.items != null) {
            this.items.addAll(items);
        }
    }

    public void addItems(List<? extends T> items) {
        if (this.items != null) {
            this.items.addAll(items);
        }
    }


    /**
     * Joins, with commas, the non-null analyseId values of each IdAnalyse row from index 0 through
     * position. Example: rows with ids "7", none and "9" at position 2 give "7,9". Returns null
     * for an out-of-range position, when no id is found, or when any exception is thrown while
     * reading.
     */
    @Override
    public String getItemTitle(int position) {
        if (items != null) {
            int count = items.size();
            if (position >= 0 && position < count) {
                StringBuilder sb = new StringBuilder();
                try {
                    for (int index = 0; index <= position; index++) {
                        T item = items.get(index);
                        if (item instanceof IdAnalyse) {
                            IdAnalyse itemInfo = (IdAnalyse) item;
                            String itemid = itemInfo.analyseId();
                            if (itemid != null) {
                                sb.append(itemid).append(",");
                            }
                        }
                    }
                    int len = sb.length();
                    if (len > 0) {
                        // Drops the comma appended after the last id.
                        return sb.substring(0, len - 1);
                    }
                } catch (Exception ignore) {
                }
            }
        }
        return null;
    }

    /**
     * Same joining as getItemTitle, but over startPosition..endPosition inclusive and reading rows
     * through getItem. Both ends must lie in [0, count). If start is greater than end the loop
     * does not run and null is returned.
     */
    @Override
    public String getTagName(int startPosition, int endPosition) {
        if (getCount() > 0) {
            int count = getCount();
            if (startPosition >= 0 && startPosition < count && endPosition >= 0 && endPosition < count) {
                StringBuilder sb = new StringBuilder();
                try {
                    for (int index = startPosition; index <= endPosition; index++) {
                        Object item = getItem(index);
                        if (item instanceof IdAnalyse) {
                            IdAnalyse itemInfo = (IdAnalyse) item;
                            String itemid = itemInfo.analyseId();
                            if (itemid != null) {
                                sb.append(itemid).append(",");
                            }
                        }
                    }
                    int len = sb.length();
                    if (len > 0) {
                        return sb.substring(0, len - 1);
                    }
                } catch (Exception ignore) {
                }
            }
        }
        return null;
    }

    /**
     * Like getTagName, but joins analyseRecomId values. For example, the range 1..2 with
     * recommendation ids "r1" and "r2" gives "r1,r2".
     */
    @Override
    public String getTagValue(int startPosition, int endPosition) {
        if (getCount() > 0) {
            int count = getCount();
            if (startPosition >= 0 && startPosition < count && endPosition >= 0 && endPosition < count) {
                StringBuilder sb = new StringBuilder();
                try {
                    for (int index = startPosition; index <= endPosition; index++) {
                        Object item = getItem(index);
                        if (item instanceof IdAnalyse) {
                            IdAnalyse itemInfo = (IdAnalyse) item;
                            String recomId = itemInfo.analyseRecomId();
                            if (recomId != null) {
                                sb.append(recomId).append(",");
                            }
                        }
                    }
                    int len = sb.length();
                    if (len > 0) {
                        return sb.substring(0, len - 1);
                    }
                } catch (Exception ignore) {
                }
            }
        }
        return null;
    }

    /**
     * Clamps checkedPosition to the last index, so a position past the end joins every row. Empty
     * ids are skipped here, not just null ones, and exceptions are not caught. With an empty list,
     * end is -1 and null is returned.
     */
    protected String joinIdsUpToChecked(int checkedPosition) {
        int count = items.size();
        int end = checkedPosition > count - 1 ? count - 1 : checkedPosition;
        StringBuilder sb = new StringBuilder();
        for (int index = 0; index <= end; index++) {
            T item = items.get(index);
            if (item instanceof IdAnalyse) {
                IdAnalyse idAnalyse = (IdAnalyse) item;
                if (!TextUtils.isEmpty(idAnalyse.analyseId())) {
                    sb.append(idAnalyse.analyseId()).append(",");
                }
            }
        }
        int len = sb.length();
        if (len > 0) {
            return sb.substring(0, len - 1);
        }
        return null;
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    public int size() {
        return items == null ? 0 : items.size();
    }


    /**
     * Each IdAnalyse row in the inclusive range adds to track2Ids through fillPagedMap, with
     * idTracks passed along. Each key becomes one PageToStringHelpClass, whose ids is the value's
     * toString and whose track_data is the key. The list follows HashMap iteration order, so its
     * order is unspecified. Returns null for an invalid range, when no row added anything, or on
     * any exception.
     */
    @Override
    public Object fetchExtra(int startPosition, int endPosition, Map<Object, Object> idTracks) {
        if (getCount() > 0) {
            int count = getCount();
            if (startPosition >= 0 && startPosition < count && endPosition >= 0 && endPosition < count) {
                try {
                    HashMap<Object, IdAnalyse.PagedToStringList> track2Ids = new HashMap<>();
                    for (int index = startPosition; index <= endPosition; index++) {
                        Object item = getItem(index);

                        if (item instanceof IdAnalyse) {
                            IdAnalyse itemInfo = (IdAnalyse) item;
                            itemInfo.fillPagedMap(idTracks, track2Ids);
                        }
                    }
                    if (!track2Ids.isEmpty()) {
                        List<PageToStringHelpClass> track_list;
                        track_list = new ArrayList<>();
                        for (Map.Entry<Object, IdAnalyse.PagedToStringList> entry : track2Ids.entrySet()) {
                            PageToStringHelpClass page2Ids = new PageToStringHelpClass();
                            page2Ids.ids = entry.getValue().toString();
                            //空字符串的key按null上报
                            if ((entry.getKey() instanceof String) && TextUtils.isEmpty((String) entry.getKey())) {
                                page2Ids.track_data = null;
                            } else {
                                page2Ids.track_data = entry.getKey();
                            }
                            track_list.add(page2Ids);
                        }
                        return track_list;
                    }
                } catch (Exception igruode) {
                }
            }
        }
        return null;
    }
}
