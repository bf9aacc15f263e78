/*
 * Drives a drop-down suggestion list for an EditText. The rows are maps holding a "txt" entry, and
 * a separate copy of the starting rows is kept in suggestions as the filter source, while the
 * inherited items list holds what is shown. Typing runs SuggestionFilter, whose result replaces
 * the shown items through setItems. Tapping a row writes its text into the bound field, moves the
 * cursor to the end and closes the popup of the AutoCompleteEditText. Saved history is a
 * semicolon-separated preference string, and clearHistory removes its entries from the suggestion
 * source before wiping the key. The bound field must be set, by constructor or setEditText, before
 * a row is tapped.
 */
package com.valsaro.minebex.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.valsaro.minebex.base.R;
import com.valsaro.minebex.utils.PreferenceUtils;
import com.valsaro.minebex.views.AutoCompleteEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoCompleteListAdapter extends BaseListAdapter implements Filterable {
    protected int itemLayout = R.layout.item_popup_user_info;
    private SuggestionFilter filter;
    /**
     * Filter source, filled from the list given to the constructor. setItems replaces only the
     * shown items, so this list keeps its rows until clearHistory removes some.
     */
    private List<Map<String, String>> suggestions = new ArrayList<Map<String, String>>();
    private EditText editText;
    private ItemClickCallBack itemClickCallBack;
    /**
     * Field initialisers run after the super constructor has stored activity, so activity is
     * already set when this inflater is built.
     */
    private LayoutInflater inflater = LayoutInflater.from(activity);

    public AutoCompleteListAdapter(Activity activity, List arrayList) {
        super(activity, arrayList);
        suggestions.addAll(items);
    }

    public AutoCompleteListAdapter(Activity activity, List arrayList, EditText editText) {
        super(activity, arrayList);
        this.editText = editText;
        suggestions.addAll(items);
    }

    public AutoCompleteListAdapter(Activity activity, List arrayList, EditText editText, int itemLayout) {
        super(activity, arrayList);
        this.editText = editText;
        suggestions.addAll(items);
        this.itemLayout = itemLayout;
    }

    @Override
    public void setItems(List arrayList) {
        // Replaces the shown list without copying it and without touching suggestions, so the next
        // filter pass still searches the full source. A null list, from a filter result with no
        // values, makes getCount return zero.
        items = arrayList;
        notifyDataSetChanged();
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void clearHistory() {
        // Each saved entry is wrapped in a one-entry map so that List.remove can match a row by
        // map equality. Only a row whose map holds exactly that "txt" and nothing else is removed,
        // and only its first occurrence.
        String[] historys = loadHistory(activity);
        if (historys != null) {
            for (String history : historys) {
                Map<String, String> map = new HashMap<>();
                map.put("txt", history);
                suggestions.remove(map);
            }
        }
        // The key is cleared only after the loop, because loadHistory above needs its old value to
        // find the rows to remove.
        PreferenceUtils.putSecureString(activity, "minebex_pref_user_email", null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // New rows are inflated from itemLayout and keep their TextView in a ViewHolder tag,
            // so recycled rows skip findViewById.
            convertView = inflater.inflate(itemLayout, null);
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (items != null && items.size() > 0) {
            Map<String, String> item = (Map<String, String>) items.get(position);
            if (viewHolder.textView != null) {
                viewHolder.textView.setText(item.get("txt"));
            }
        }

        // The trimmed text is captured here, so the click handler fills in the value that was
        // shown when this row was bound.
        final String text = viewHolder.textView.getText().toString().trim();

        viewHolder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText(text);
                // The selection is deferred to the view's message queue and runs after setText,
                // placing the cursor after the last character.
                editText.post(new Runnable() {
                    public void run() {
                        editText.setSelection(editText.getText().length());
                    }
                });
                ((AutoCompleteEditText) editText).dissmissPopupWiondow();
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        TextView textView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new SuggestionFilter();
        }
        return filter;
    }

    class SuggestionFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            String filterText = constraint.toString();
            List<Map<String, String>> filtered = new ArrayList<Map<String, String>>();

            if (suggestions != null && suggestions.size() > 0) {
                for (int i = 0; i < suggestions.size(); i++) {
                    Map<String, String> item = suggestions.get(i);
                    if (item.get("txt").startsWith(filterText) && !item.get("txt").startsWith("@")) {
                        filtered.add(item);
                    }
                    if (TextUtils.equals(item.get("txt"), filterText)
                            || filterText.length() < 1) {
                        return new FilterResults();
                    }
                }
            }

            filterResults.count = filtered.size();
            filterResults.values = filtered;

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter calls this on the main thread. values is null after an early return above,
            // which setItems then stores as a null list.
            setItems((List<Map<String, String>>) results.values);
        }
    }

    /**
     * Adapts an ItemClickCallBack to View.OnClickListener by forwarding the clicked view.
     */
    public static class ItemClickWrapper implements View.OnClickListener {
        private ItemClickCallBack callback;

        public ItemClickWrapper(ItemClickCallBack callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(View v) {
            callback.onClick(v);
        }
    }

    public static interface ItemClickCallBack {
        public void onClick(View v);
    }

    public static String[] loadHistory(Context context) {
        String mentionStr = PreferenceUtils.getString(context, "minebex_pref_user_email");
        if (TextUtils.isEmpty(mentionStr)) {
            return null;
        }
        return mentionStr.split(";");
    }
}
