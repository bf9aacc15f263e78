/*
 * Lists the device's media folders, either image or video buckets depending on the is_select_video
 * argument, beneath a synthetic "all" row, and opens a grid for the chosen folder. One loader,
 * QUERY_IMAGE_BUCKET_LIST, fetches the bucket list into BucketAdapter. Each row drawn then starts
 * its own loader, keyed by its cursor position or QUERY_ALL_IMAGE_LIST, to count that bucket's
 * items and pick a cover. loadingTask links each such loader ID to the row holder waiting for it.
 * A tap, or the jumpAlbum argument, passes the bucket ID, name and limit arguments to
 * SelectPicActivity.showImageGrid.
 */
package com.valsaro.beifanli.compat.selectpic;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.fragment.BaseFragment;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.utils.PreferenceUtils;
import com.valsaro.beifanli.compat.R;

import java.util.HashMap;

/**
 * 相册图片列表页，用于遍历手机中所有图片所在的文件夹
 */
public class ImageListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private ListView mListView;
    private BucketAdapter mAdapter;
    /**
     * Loader ID and bucket ID of the "all" row. As a string it also marks the unfiltered query in
     * onCreateLoader. Cursor positions used as per-row loader IDs are 0 or more, so they cannot
     * match it.
     */
    public static final int QUERY_ALL_IMAGE_LIST = Integer.MIN_VALUE;
    /**
     * Kept negative so it never equals a per-row loader ID, which is a cursor position of 0 or
     * more.
     */
    private static final int QUERY_IMAGE_BUCKET_LIST = -1;

    /**
     * Maps a loader ID to the row holder awaiting that loader's result. A later request under the
     * same ID replaces the earlier holder, so only the most recently bound row is filled.
     */
    private HashMap<Integer, BucketHolder> loadingTask = new HashMap<>();
    private boolean isVideo;
    /**
     * 0: image
     * 1: video
     */
    private int pickType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null. The same flag later picks the "all" row's label and is
        // forwarded to the grid.
        isVideo = getArguments().getBoolean("is_select_video", false);
        pickType = isVideo ? 1 : 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here rather than in onCreate so that mListView, built in onCreateView, exists
        // when onLoadFinished attaches the adapter.
        getLoaderManager().initLoader(QUERY_IMAGE_BUCKET_LIST, null, this);

    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mListView = (ListView) inflater.inflate(R.layout.fragment_select_pic_list, container, false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Every row, including the "all" row, carries the BucketHolder tag set in newView,
                // with bucketId filled at bind time.
                final BucketHolder bucketHolder = (BucketHolder) view.getTag();
                openGridFragment(bucketHolder.bucketId, bucketHolder.bucketName.getText().toString());
            }
        });
        return mListView;
    }

    /**
     * The holder is recorded before initLoader, so a result that is delivered for this ID goes to
     * the current row. initLoader reuses an existing loader with the same ID instead of creating a
     * new query.
     */
    private void loadBucketInfo(int id, Bundle bundle, BucketHolder bucketHolder) {
        loadingTask.values().remove(bucketHolder);
        loadingTask.put(id, bucketHolder);
        getLoaderManager().initLoader(id, bundle, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Three query kinds: the bucket list, all items, or one bucket's items. A per-row ID
        // without a bucketId argument yields null.
        if (id == QUERY_IMAGE_BUCKET_LIST) {

            // The bucket ID is aliased to the ID column because bindView reads it back as "_id".
            // distinct=true on the URI asks the provider for one row per bucket rather than one
            // per item.
            Uri uri = PickConfig.getContentUri(pickType).buildUpon()
                    .appendQueryParameter("distinct", "true")
                    .build();
            String[] projections = new String[]{
                    PickConfig.getBucketIdColumn(pickType) + " AS " + PickConfig.getIdColumn(pickType),
                    PickConfig.getBucketNameColumn(pickType),
            };

            return new HotfixCursorLoader(getActivity(), uri, projections, null, null, null);
        } else if (args.containsKey("bucketId")) {
            // Only the item ID and file path are needed; onLoadFinished uses "_data" of the last
            // row as the cover.
            String[] projections = new String[]{
                    "_id",
                    "_data"
            };
            // The "all" row's bucketId is String.valueOf(Integer.MIN_VALUE), matched here as text,
            // so no bucket filter is applied.
            if (String.valueOf(QUERY_ALL_IMAGE_LIST).equals(args.getString("bucketId"))) {
                return new HotfixCursorLoader(getActivity(),
                        PickConfig.getContentUri(pickType), projections, PickConfig.getDataColumn(pickType) + ">'/0'", null, null);
            } else {
                // The bucket ID is bound as a selection argument rather than concatenated into the
                // SQL.
                return new HotfixCursorLoader(getActivity(),
                        PickConfig.getContentUri(pickType), projections,
                        PickConfig.getBucketIdColumn(pickType) + "=? AND " + PickConfig.getDataColumn(pickType) + ">'/0'",
                        new String[]{args.getString("bucketId")},
                        null);
            }

        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader == null) {
            return;
        }
        int loaderId = loader.getId();
        if (loaderId == QUERY_IMAGE_BUCKET_LIST) {
            // The first result creates the adapter. Later results swap the new cursor into it, and
            // a rebuilt list view gets the adapter attached again.
            if (mAdapter == null) {
                mAdapter = new BucketAdapter(getActivity(), data);
            } else {
                mAdapter.swapCursor(data);
            }
            if (mListView.getAdapter() != mAdapter) {
                mListView.setAdapter(mAdapter);
            }
            // Passed null, so when jumpAlbum is set the "all" bucket is opened as soon as the list
            // loads.
            judgeAlbumId(null);
        } else {
            // The pending entry is removed so that a holder is filled once per request.
            BucketHolder bucketHolder = loadingTask.remove(loaderId);
            // The last row's file becomes the cover. For a bucket with 12 items the count reads
            // "(12)". With no rows, the cover and the empty count set at bind time stay unchanged.
            if (bucketHolder != null && data != null && data.moveToLast()) {
                ImageLoader.with(this).load("file://" + data.getString(data.getColumnIndex("_data"))).into(bucketHolder.cover);
                bucketHolder.imageCount.setText("(" + data.getCount() + ")");
            }
        }
    }

    private void judgeAlbumId(Cursor data) {
        if (getArguments() != null && getArguments().getBoolean("jumpAlbum", false)) {
            getArguments().putBoolean("jumpAlbum", false);
            // For a non-empty cursor, columns 0 and 1 (the aliased bucket ID and the name, per the
            // bucket-list projection) choose the first bucket. Otherwise the "all" bucket is
            // opened with its label.
            if (data != null && data.getCount() > 0) {
                data.moveToFirst();
                openGridFragment(data.getString(0), data.getString(1));
            } else {
                openGridFragment(String.valueOf(Integer.MIN_VALUE), isVideo ? "全部视频" : "全部图片");
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader == null) {
            return;
        }
        int loaderId = loader.getId();
        // The bucket loader is releasing its cursor, so the adapter drops its reference. A per-row
        // reset only discards the waiting holder.
        if (loaderId == QUERY_IMAGE_BUCKET_LIST) {
            if (mAdapter != null) {
                mAdapter.swapCursor(null);
            }
        } else {
            loadingTask.remove(loaderId);
        }
    }

    private void openGridFragment(final String bucketId, final String bucketName) {
        // Loader callbacks can arrive while no activity is attached; in that case nothing is
        // opened.
        if (getActivity() == null) {
            return;
        }

        // Forwards the caller's selection and video-length limits to the grid, defaulting to 0 and
        // "" when they are absent.
        Bundle bundle = new Bundle();
        bundle.putString("bucket_id", bucketId);
        bundle.putString("bucket_name", bucketName);
        bundle.putBoolean("is_discovery", getArguments().getBoolean("is_discovery"));
        bundle.putBoolean("is_select_video", getArguments().getBoolean("is_select_video"));
        bundle.putInt("limit_size", getArguments().getInt("limit_size", 0));
        bundle.putString("limit_toast", getArguments().getString("limit_toast", ""));

        bundle.putInt("limit_video_time_size", getArguments().getInt("limit_video_time_size", 0));
        bundle.putString("limit_video_time_toast", getArguments().getString("limit_video_time_toast", ""));

        bundle.putInt("limit_video_time_min_size", getArguments().getInt("limit_video_time_min_size", 0));
        bundle.putString("limit_video_time_min_toast", getArguments().getString("limit_video_time_min_toast", ""));
        // The chosen bucket ID and name are also saved to preferences under "bucket_id" and
        // "bucket_name".
        PreferenceUtils.putSecureString(AppGlobals.getApplication(), "bucket_id", bucketId);
        PreferenceUtils.putSecureString(AppGlobals.getApplication(), "bucket_name", bucketName);
        ((SelectPicActivity) getActivity()).showImageGrid(bundle);
    }

    /**
     * Tag stored on each row view. cover and imageCount are filled later by that row's per-bucket
     * loader.
     */
    private static final class BucketHolder {
        ImageView cover;
        TextView bucketName;
        TextView imageCount;
        String bucketId;
    }

    /**
     * Wraps the bucket cursor with one extra row at position 0, so adapter positions run one ahead
     * of cursor positions.
     */
    private class BucketAdapter extends CursorAdapter {

        public BucketAdapter(final Context context, final Cursor cursor) {
            super(context, cursor, false);
        }

        @Override
        public int getCount() {
            // Adds one row for "all": with 5 buckets, the list shows 6 rows.
            return super.getCount() + 1;
        }

        @Override
        public Object getItem(final int position) {
            if (position == 0) {
                return null;
            }
            // Adapter position 1 maps to cursor row 0.
            return super.getItem(position - 1);
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // The "all" row has no cursor row, so it is built by hand here. A recycled bucket row
            // passed in as convertView is fully reset.
            if (position == 0) {
                if (convertView == null) {
                    convertView = newView(mContext, mCursor, parent);
                }
                BucketHolder bucketHolder = (BucketHolder) convertView.getTag();
                bucketHolder.bucketId = String.valueOf(QUERY_ALL_IMAGE_LIST);
                bucketHolder.bucketName.setText(isVideo ? "全部视频" : "全部图片");
                bucketHolder.imageCount.setText(null);
                Bundle bundle = new Bundle();
                bundle.putString("bucketId", bucketHolder.bucketId);
                // Requests the all-items loader every time row 0 is drawn; the holder map is
                // updated to this view each time.
                loadBucketInfo(QUERY_ALL_IMAGE_LIST, bundle, bucketHolder);
                return convertView;
            }
            // CursorAdapter moves its cursor to the shifted position and then calls newView or
            // bindView.
            return super.getView(position - 1, convertView, parent);
        }

        @Override
        public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_item_select_pic_list, parent, false);
            BucketHolder bucketHolder = new BucketHolder();
            bucketHolder.cover = (ImageView) view.findViewById(R.id.iv_bucket_cover);
            bucketHolder.bucketName = (TextView) view.findViewById(R.id.tv_bucket_name);
            bucketHolder.imageCount = (TextView) view.findViewById(R.id.tv_image_count);
            view.setTag(bucketHolder);
            return view;
        }

        @Override
        public void bindView(final View view, final Context context, final Cursor cursor) {
            BucketHolder bucketHolder = (BucketHolder) view.getTag();
            // Columns are read by literal name. "_id" is the bucket-ID alias, and
            // "bucket_display_name" must be the name of PickConfig's bucket-name column.
            bucketHolder.bucketId = cursor.getString(cursor.getColumnIndex("_id"));
            bucketHolder.bucketName.setText(cursor.getString(cursor.getColumnIndex("bucket_display_name")));
            bucketHolder.imageCount.setText(null);
            Bundle bundle = new Bundle();
            bundle.putString("bucketId", bucketHolder.bucketId);
            // The cursor position becomes the loader ID. Cursor row 0 uses ID 0, which is distinct
            // from -1 and Integer.MIN_VALUE.
            loadBucketInfo(cursor.getPosition(), bundle, bucketHolder);
        }
    }
}
