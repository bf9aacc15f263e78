/*
 * Wraps a subclass's data items with an optional header at adapter position 0 and an optional
 * footer at the last position. Subclasses supply the data count, view types, holder creation and
 * binding in data positions; this class shifts every adapter position by one when a header is set,
 * routes header and footer to their own holders, and wires clicks to data items only. Mutations
 * lock mLock, change mData, then notify with the header offset. It also joins analytics ids from
 * IdAnalyse items for the analytics superclass.
 */
package com.valsaro.minebex.recyclerview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.valsaro.minebex.analyse.IdAnalyse;
import com.valsaro.minebex.analyse.superclass.AnalyseRecyclerAdapter;
import com.valsaro.minebex.model2.PageToStringHelpClass;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 父类统一处理点击、长按事件以及头部、底部view，子类只需处理自身数据对应的ViewHolder。
 */
public abstract class BaseRecyclerViewAdapter<T> extends AnalyseRecyclerAdapter implements View.OnClickListener, View.OnLongClickListener {

    private static final String TAG = "BaseRecyclerViewAdapter";

    protected Context mContext;
    @Deprecated
    protected LayoutInflater mInflater;
    protected List<T> mData;

    /**
     * Guards the mutation methods below; reads such as getItem and the id collectors do not take
     * it.
     */
    private final Object mLock = new Object();

    protected Fragment mFragment;
    /**
     * Set in onAttachedToRecyclerView; click positions and the staggered full-span step both read
     * it.
     */
    private RecyclerView mRecyclerView;

    protected ItemClickHelper.OnItemClickListener mItemClickHelperListener;
    protected ItemClickHelper.OnItemLongClickListener mItemLongClickHelperListener;
    protected OnItemClickListener mOnItemClickListener;
    protected OnItemLongClickListener mOnItemLongClickListener;

    protected View mHeaderView;
    protected View mFooterView;

    /**
     * The header and footer view types sit at the bottom of the int range, so getBaseItemViewType
     * must never return these two values.
     */
    private static final int HEADER_VIEW_TYPE = Integer.MIN_VALUE;
    private static final int FOOTER_VIEW_TYPE = Integer.MIN_VALUE + 1;

    /**
     * Called with each data position right before bindItemViewHolder.
     */
    private OnDataBindingListener mDataBindingListener;

    public BaseRecyclerViewAdapter(Context context, List<T> data) {
        mContext = context;
        mData = data;
        // A null list is replaced by an empty one, so mData is never null after construction.
        if (data == null) {
            mData = new ArrayList<>();
        }
        mInflater = LayoutInflater.from(mContext);
    }

    public BaseRecyclerViewAdapter(Fragment fragment, List<T> data) {
        mFragment = fragment;
        // The context is the fragment's activity, read once here.
        mContext = fragment.getActivity();
        mData = data;
        if (data == null) {
            mData = new ArrayList<>();
        }
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * 数据分配设置函数
     */
    public void setDataBindingListener(OnDataBindingListener listener) {
        mDataBindingListener = listener;
    }

    public List<T> getData() {
        return mData;
    }

    //**************** 注册事件监听


    public void setItemClickHelperListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setItemLongClickHelperListener(OnItemLongClickListener mOnItemLongClickListener) {
        this.mOnItemLongClickListener = mOnItemLongClickListener;
    }


    /**
     * deprecated 去请使用setItemClickHelperListener(OnItemClickListener mOnItemClickListener)
     * @param mItemClickHelperListener
     */
    @Deprecated
    public void setItemClickHelperListener(ItemClickHelper.OnItemClickListener mItemClickHelperListener) {
        this.mItemClickHelperListener = mItemClickHelperListener;
    }

    /**
     * deprecated 去请使用setItemLongClickHelperListener(OnItemLongClickListener mOnItemLongClickListener)
     * @param itemLongClickHelperListener
     */
    @Deprecated
    public void setItemLongClickHelperListener(ItemClickHelper.OnItemLongClickListener itemLongClickHelperListener) {
        this.mItemLongClickHelperListener = itemLongClickHelperListener;
    }

    //**************** 注册事件监听 end

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
    }

    public void setFooterView(View footerView) {
        mFooterView = footerView;
    }

    public boolean hasFooter() {
        return mFooterView != null;
    }

    public boolean hasHeader() {
        return mHeaderView != null;
    }

    public boolean isHeaderPosition(int position) {
        // Both checks take adapter positions; with a header, three data items and a footer, the
        // count is 5 and position 4 is the footer.
        return hasHeader() && position == 0;
    }

    public boolean isFooterPosition(int position) {
        return hasFooter() && position == getItemCount() - 1;
    }

    //**********************************操作集体**************************************
    public void insert(int postion, T item) {
        // position is a data index; the notify call adds the header offset, so inserting at index
        // 2 with a header reports adapter position 3.
        synchronized (mLock) {
            mData.add(postion, item);
            notifyItemInserted(postion + (hasHeader() ? 1 : 0));
        }
    }

    public boolean add(T item) {
        synchronized (mLock) {
            // The size is read before adding, so it is the new item's index.
            int index = mData.size();
            if (mData.add(item)) {
                notifyItemInserted(index + (hasHeader() ? 1 : 0));
                return true;
            }
            return false;
        }
    }

    public boolean insertItems(int positionStart, Collection<? extends T> items) {
        synchronized (mLock) {
            // An empty collection makes addAll return false, so nothing is notified and false
            // comes back.
            if (mData.addAll(positionStart, items)) {
                notifyItemRangeInserted(positionStart + (hasHeader() ? 1 : 0), items.size());
                return true;
            }
            return false;
        }
    }

    public boolean addItems(Collection<? extends T> items) {
        synchronized (mLock) {
            int positionStart = mData.size();
            if (mData.addAll(items)) {
                notifyItemRangeInserted(positionStart + (hasHeader() ? 1 : 0), items.size());
                return true;
            }
            return false;
        }
    }

    public void moveItem(int fromPosition, int toPosition) {
        synchronized (mLock) {
            // The entry is taken out at fromPosition and put back in at toPosition, and both notify
            // positions get the same header offset as the data indices.
            mData.add(toPosition, mData.remove(fromPosition));
            notifyItemMoved(fromPosition + (hasHeader() ? 1 : 0), toPosition + (hasHeader() ? 1 : 0));
        }
    }

    public void removeItem(int position) {
        synchronized (mLock) {
            mData.remove(position);
            notifyItemRemoved(position + (hasHeader() ? 1 : 0));
        }
    }

    public void clearItems() {
        synchronized (mLock) {
            mData.clear();
            // Header and footer stay set; only the data is emptied before a full refresh.
            notifyDataSetChanged();
        }
    }

    //*******************************操作集体end********************************

    //**************** ViewHolder 定义和分配*************************

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }


    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    private ViewGroup createFooterContainer() {
        // Footer holders get this empty full-width, wrap-height container; the footer view itself
        // is moved into it at bind time.
        LinearLayout frameLayout = new LinearLayout(mContext);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        frameLayout.setLayoutParams(lp);
        return frameLayout;
    }

    /**
     * 分配具体类型的ViewHolder
     *
     * @param parent
     * @param viewType
     * @return
     */
    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    /**
     * 分配数据到具体类型的ViewHolder上
     *
     * @param holder
     * @param position
     */
    public abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int position);


    /**
     * 获取type
     *
     * @param position
     */
    public abstract int getBaseItemViewType(int position);

    /**
     * 获取本身数据的数量
     */
    public abstract int getBaseItemCount();

    /**
     * 外部获取的对象
     *
     * @param position
     */
    @Override
    public T getItem(int position) {
        // position here is a data index, not an adapter position.
        return mData.get(position);
    }

    public int indexOf(T item) {
        return mData.indexOf(item);
    }

    /**
     * ViewHolder.创建分配的方法，只有数据项设置点击和长按监听
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (viewType == HEADER_VIEW_TYPE) {
            // Every header holder wraps the same mHeaderView instance.
            vh = new HeaderViewHolder(mHeaderView);
        } else if (viewType == FOOTER_VIEW_TYPE) {
            vh = new FooterViewHolder(createFooterContainer());
        } else {
            vh = createItemViewHolder(parent, viewType);
            // Only data items get the click listeners; the adapter itself handles them and maps
            // the view back to a position.
            vh.itemView.setOnClickListener(this);
            vh.itemView.setOnLongClickListener(this);
        }
        return vh;
    }

    /**
     * ViewHolder.分配数据的方法
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer are recognised by both position and view type; every other holder is a
        // data item.
        if (position == 0 && holder.getItemViewType() == HEADER_VIEW_TYPE) {
            setFullSpanIfStaggered(holder);
        } else if (position == getItemCount() - 1 && holder.getItemViewType() == FOOTER_VIEW_TYPE) {
            setFullSpanIfStaggered(holder);
            ((ViewGroup) holder.itemView).removeAllViews();
            // A view can have only one parent, so if the footer still sits in an earlier
            // container, that whole container is cleared before the footer is added to this one.
            if(mFooterView.getParent() != null){
                ((ViewGroup) mFooterView.getParent()).removeAllViews();
            }
            ((ViewGroup) holder.itemView).addView(this.mFooterView);
        } else {
            // Converts the adapter position to a data position: with a header, adapter position 1
            // becomes data index 0.
            position -= (mHeaderView == null ? 0 : 1);
            if (mDataBindingListener != null)
                mDataBindingListener.onBindBasicItemView(holder, position);
            bindItemViewHolder(holder, position);
        }
    }

    /**
     * staggeredgridview中设置一下header、footer fullspan
     * @param holder
     */
    private void setFullSpanIfStaggered(RecyclerView.ViewHolder holder) {
        // Only acts once attached to a StaggeredGridLayoutManager; the holder's current layout
        // params are copied into staggered params marked full span, so header and footer cross
        // every column.
        if(mRecyclerView != null){
            RecyclerView.LayoutManager lm = mRecyclerView.getLayoutManager();
            if (lm != null && lm instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(holder.itemView.getLayoutParams());
                layoutParams.setFullSpan(true);
                holder.itemView.setLayoutParams(layoutParams);
            }
        }
    }


    @Override
    public int getItemViewType(int position) {
        // With a header, five data items and a footer, the count is 7: position 0 is the header, 6
        // the footer, and position 3 asks getBaseItemViewType(2).
        if (position == 0 && hasHeader()) {
            return HEADER_VIEW_TYPE;
        } else if (position == getItemCount() - 1 && hasFooter()) {
            return FOOTER_VIEW_TYPE;
        } else {
            position -= (mHeaderView == null ? 0 : 1);
            return getBaseItemViewType(position);
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from getBaseItemCount, not mData.size(), so the subclass must keep the
        // two in step for the mutation notifications to match.
        int count = getBaseItemCount();
        if (hasHeader()) {
            ++count;
        }
        if (hasFooter()) {
            ++count;
        }
        return count;
    }


    @Override
    public void onClick(View v) {
        // Both listener kinds fire if both are set; the newer one gets the data position through
        // mRecyclerView.
        if (mItemClickHelperListener != null) {
            mItemClickHelperListener.onItemClick(v);
        }
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v, mRecyclerView.getChildAdapterPosition(v) - (hasHeader() ? 1 : 0));
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The deprecated long-click listener wins: when it is set, its result is returned and
        // mOnItemLongClickListener is never called.
        if (mItemLongClickHelperListener != null) {
            return mItemLongClickHelperListener.onItemLongClick(v);
        }
        if (mOnItemLongClickListener != null) {
            return mOnItemLongClickListener.onItemLongClick(v, mRecyclerView.getChildAdapterPosition(v) - (hasHeader() ? 1 : 0));
        }
        return false;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }

    public boolean isEmpty(){
        // Checks only the data list; a set header or footer does not count.
        return mData == null || mData.isEmpty();
    }

    /**
     * 返回从第一项到position项的id，以逗号连接。
     */
    @Override
    public String getItemTitle(int position) {
        // Out-of-range positions return null. Items from index 0 through position that implement
        // IdAnalyse and give non-null ids are joined with commas: ids "a", null, "c" at position 2
        // give "a,c".
        if(mData == null || position < 0 || position >= mData.size()){
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try
        {
            for(int i = 0; i<= position; ++i){
                T item = mData.get(i);
                if( item instanceof IdAnalyse ){
                    String ids = ((IdAnalyse)item).analyseId();
                    if(ids != null)
                    {
                        sb.append(ids);
                        sb.append(",");
                    }
                }
            }
            int len = sb.length();
            if(len > 0)
            {
                // Drops the trailing comma; a run with no ids returns null, as does any exception.
                --len;
                return sb.substring(0, len);
            }
        }
        catch (Exception e)
        {
        }
        return null;
    }

    public String collectIdsInRange(int startOff, int endOff) {
        // Both offsets are inclusive data indices; if startOff is greater than endOff the loop
        // never runs and null comes back.
        if(mData == null || startOff < 0 || startOff >= mData.size() || endOff < 0 || endOff >= mData.size()){
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try
        {
            for(int i = startOff; i<= endOff; ++i){
                T item = mData.get(i);
                if( item instanceof IdAnalyse ){
                    String ids = ((IdAnalyse)item).analyseId();
                    if(ids != null)
                    {
                        sb.append(ids);
                        sb.append(",");
                    }
                }
            }
            int len = sb.length();
            if(len > 0)
            {
                --len;
                return sb.substring(0, len);
            }
        }
        catch (Exception e)
        {
        }
        return null;
    }

    public String collectRecomIdsInRange(int startOff, int endOff) {
        if(mData == null || startOff < 0 || startOff >= mData.size() || endOff < 0 || endOff >= mData.size()){
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try
        {
            for(int i = startOff; i<= endOff; ++i){
                T item = mData.get(i);
                if( item instanceof IdAnalyse ){
                    // Same joining as collectIdsInRange, but with each item's analyseRecomId.
                    String ids = ((IdAnalyse)item).analyseRecomId();
                    if(ids != null)
                    {
                        sb.append(ids);
                        sb.append(",");
                    }
                }
            }
            int len = sb.length();
            if(len > 0)
            {
                --len;
                return sb.substring(0, len);
            }
        }
        catch (Exception e)
        {
        }
        return null;
    }

    @Override
    public Object fetchExtra(int startOff, int endOff, Map<Object, Object> metaData) {
        if(getBaseItemCount() <= 0){
            return null;
        }
        // Bounds are checked against the subclass count, and items are read as data indices
        // through getItem.
        if(startOff < 0 || startOff >= getBaseItemCount() || endOff < 0 || endOff >= getBaseItemCount()){
            return null;
        }
        try
        {
            // Each IdAnalyse item adds to this map through fillPagedMap; each map key becomes the
            // track data of one result entry and its list's toString becomes the ids.
            HashMap<Object, IdAnalyse.PagedToStringList> id_maps = new HashMap<Object, IdAnalyse.PagedToStringList>();
            for(int i = startOff; i<= endOff; ++i){
                T item = getItem(i);
                if( item instanceof IdAnalyse ){
                    ((IdAnalyse)item).fillPagedMap(metaData, id_maps);
                }
            }
            if(id_maps.isEmpty())
            {
                return null;
            }
            ArrayList<PageToStringHelpClass> result = new ArrayList<PageToStringHelpClass>();
            for( Map.Entry<Object, IdAnalyse.PagedToStringList> entry : id_maps.entrySet() )
            {
                PageToStringHelpClass next = new PageToStringHelpClass();
                next.ids = entry.getValue().toString();
                // An empty-string key is turned into null track data; any other key, String or
                // not, is passed through as is.
                next.track_data = (entry.getKey() instanceof String && TextUtils.isEmpty((String) entry.getKey())) ? null : entry.getKey();
                result.add(next);
            }
            // Entries come in HashMap order, not data order; an empty map or any exception gives
            // null.
            return result;
        }
        catch (Exception e)
        {
        }
        return null;
    }
}
