/*
 * Shows one album's photos or videos in a grid, loading rows from MediaStore through a
 * LoaderManager cursor loader. onCreate reads the album and the limits from the arguments, and
 * onActivityCreated starts the image or the video loader. onCreateLoader builds the query;
 * onLoadFinished makes the ImageGridAdapter on the first result and swaps the cursor on later
 * ones. The adapter is handed the host activity's selectedPaths list, so the check marks follow
 * that shared list.
 */
package com.valsaro.beifanli.compat.selectpic;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.valsaro.minebex.fragment.BaseFragment;
import com.valsaro.beifanli.compat.R;

import java.util.ArrayList;

/**
 * 本地图片的展示
 */
public class ImageGridFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private GridView imageGridView;
    /**
     * Created lazily in onLoadFinished, so it stays null until the first load returns.
     */
    private ImageGridAdapter mAdapter;
    private String bucketId;
    private String bucketName;
    private boolean isDiscovery;
    private boolean isVideo;
    private int limitSize; // 限制图片大小kb
    private String limitToast; // 弹出提示
    private int limitTimeSize;//限制视频时间
    private String limitTimeToast;//限制视频时间弹出提示
    private int limitTimeMinSize;//限制视频最短时间
    private String limitTimeMinToast;//限制视频最短时间弹出提示

    /**
     * Loader ids; the id also tells onCreateLoader and onLoadFinished which kind of media the
     * query covers.
     */
    private static final int QUERY_IMAGE_LIST = 0; //查询图片
    private static final int QUERY_VIDEO_LIST = 1; //查询视频

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get arguments
        bucketId = getArguments().getString("bucket_id");
        bucketName = getArguments().getString("bucket_name");
        isDiscovery = getArguments().getBoolean("is_discovery", false);
        isVideo = getArguments().getBoolean("is_select_video", false);
        // Missing limits default to 0, which the adapter treats as no limit.
        limitSize = getArguments().getInt("limit_size", 0);
        limitToast = getArguments().getString("limit_toast", "");
        limitTimeSize = getArguments().getInt("limit_video_time_size", 0);
        limitTimeToast = getArguments().getString("limit_video_time_toast", "");
        limitTimeMinSize = getArguments().getInt("limit_video_time_min_size", 0);
        limitTimeMinToast = getArguments().getString("limit_video_time_min_toast", "");

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_pic_grid, container, false);
        imageGridView = (GridView) view.findViewById(R.id.gridview);


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host activity's title shows the album name, which may be null if the argument is
        // absent.
        getActivity().setTitle(bucketName);

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing loader with the same id, for example after a configuration
        // change, rather than querying again.
        if (!isVideo) {
            getLoaderManager().initLoader(QUERY_IMAGE_LIST, null, this);
        } else {
            getLoaderManager().initLoader(QUERY_VIDEO_LIST, null, this);
        }
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Any other id gets no loader.
        if (id != QUERY_IMAGE_LIST && id != QUERY_VIDEO_LIST) return null;
        // t selects the video (1) or image (0) columns from PickConfig.
        final int t = id == QUERY_VIDEO_LIST ? 1 : 0;

        final String[] columns = {PickConfig.getIdColumn(t), PickConfig.getDataColumn(t),
                PickConfig.getTimeColumn(t)};//查询列

        // Keeps rows whose path sorts after the text '/0', which drops null and empty paths.
        String selection = PickConfig.getDataColumn(t) + ">'/0'";
        if (t == 1) {
            // Video queries are narrowed to these four MIME types.
            selection += " AND " + PickConfig.getMimeColumn(t) + " IN ('video/mp4','video/mpeg4','video/3gpp','video/3gpp2')";
        }
        // A bucket id equal to the text of Integer.MIN_VALUE skips the bucket filter and lists
        // rows from every album, newest id first.
        if (String.valueOf(Integer.MIN_VALUE).equals(bucketId)) {
            return new HotfixCursorLoader(getActivity(),
                    PickConfig.getContentUri(t), columns, selection, null,
                    PickConfig.getIdColumn(t) + " DESC");
        } else {
            final String[] selectionArgs = {bucketId};
            // The bucket id is bound through the ? placeholder rather than pasted into the SQL.
            String sel = PickConfig.getBucketIdColumn(t) + "=? AND " + selection;
            return new HotfixCursorLoader(getActivity(),
                    PickConfig.getContentUri(t), columns, sel, selectionArgs,
                    PickConfig.getIdColumn(t) + " DESC");
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Both branches pass publish false, so image mode gets one camera tile and video mode
        // none.
        int mLoaderId = loader.getId();
        if (mLoaderId == QUERY_IMAGE_LIST) {
            if (mAdapter == null) {
                mAdapter = new ImageGridAdapter(getActivity(), data, getTotalSelectPics(), false, isDiscovery, isVideo, limitSize, limitToast, limitTimeSize, limitTimeToast, limitTimeMinSize, limitTimeMinToast);
                imageGridView.setAdapter(mAdapter);
            } else {
                // swapCursor does not close the old cursor; the loader owns and closes it.
                mAdapter.swapCursor(data);
                mAdapter.notifyDataSetChanged();
            }
        } else if (mLoaderId == QUERY_VIDEO_LIST) {
            if (mAdapter == null) {
                mAdapter = new ImageGridAdapter(getActivity(), data, getTotalSelectPics(), false, isDiscovery, isVideo, limitSize, limitToast, limitTimeSize, limitTimeToast, limitTimeMinSize, limitTimeMinToast);
                imageGridView.setAdapter(mAdapter);
            } else {
                mAdapter.swapCursor(data);
                mAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putString("bucketId", bucketId);
        outState.putString("bucketName", bucketName);


    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mAdapter != null) {
            // Drops the adapter's cursor before the loader closes it, so the grid never reads a
            // closed cursor.
            mAdapter.swapCursor(null);
        }
    }

    /**
     * Returns the activity's own list object so the adapter sees selections made elsewhere;
     * outside SelectPicActivity it gets a fresh empty list that nothing else holds.
     */
    private ArrayList<String> getTotalSelectPics() {

        if (getActivity() instanceof SelectPicActivity) {
            return ((SelectPicActivity) getActivity()).selectedPaths;
        }
        return new ArrayList<String>();
    }
}
