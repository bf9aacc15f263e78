/*
 * Backs a media picker grid with a MediaStore cursor and, outside video mode, puts one or two
 * camera tiles ahead of the cursor rows. getCount and getView shift positions so the tiles come
 * first; newView builds square cells and bindView fills them from a row. Tapping a row's check
 * icon runs the size and duration limits, then posts an ImagePathEvent on the default EventBus and
 * redraws. The check state is read from the shared selectedPaths list, which this adapter never
 * edits. Tapping a thumbnail opens a photo preview or the video player, and a camera tile posts an
 * ActionEvent.
 */
package com.valsaro.beifanli.compat.selectpic;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.base.utils.Router;
import com.valsaro.beifanli.base.utils.toast.ToastUtil;
import com.valsaro.beifanli.compat.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ImageGridAdapter extends CursorAdapter {

    /**
     * Divisor that turns File.length() bytes into whole kilobytes for the limitSize check.
     */
    private static final int BYTES_PER_KB = 1024;
    private static final int SECONDS_PER_HOUR = 60 * 60;
    //总共选择的图片
    private List<String> selectedPaths;

    private Context context;
    /**
     * When true, a second leading tile is added before the cursor rows.
     */
    private boolean publish; //是否有拍照
    private boolean discoveryMode; //发现模式
    private boolean videoMode;
    /**
     * Zero means no size limit, and likewise zero disables the two duration limits below.
     */
    private int limitSize; // 限制图片大小kb
    private String limitToast; // 弹出提示
    private int limitTimeSize;//限制视频时间
    private String limitTimeToast;//弹出提示
    private int limitTimeMinSize;//限制视频最短时间
    private String limitTimeMinToast;//弹出最短时间 提示

    public ImageGridAdapter(Context context, Cursor cursor, List<String> selectedPaths, boolean publish, boolean discoveryMode, boolean isVideo, int limitSize, String limitToast, int limitTimeSize, String limitTimeToast, int limitTimeMinSize, String limitTimeMinToast) {

        super(context, cursor, false);
        this.context = context;
        this.selectedPaths = selectedPaths;
        this.publish = publish;
        this.discoveryMode = discoveryMode;
        this.videoMode = isVideo;
        this.limitSize = limitSize;
        this.limitToast = limitToast;
        this.limitTimeSize = limitTimeSize;
        this.limitTimeToast = limitTimeToast;
        this.limitTimeMinSize = limitTimeMinSize;
        this.limitTimeMinToast = limitTimeMinToast;
    }

    @Override
    public int getCount() {

        int count = super.getCount();
        // Video mode adds no tiles, publish mode adds two and the default adds one, e.g. 20 photos
        // give 21 cells, or 22 with publish.
        return videoMode ? count : publish ? count + 2 : count + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (videoMode) {
            return super.getView(position, convertView, parent);
        }
        // m is the index of the last tile, so positions 0..m are tiles and everything after maps
        // back onto the cursor.
        int m = publish ? 1 : 0;
        if (position > m) {

            // Without publish, position 1 reads cursor row 0; with publish, position 2 does.
            return super.getView(position - m - 1, convertView, parent);
        } else {
            // A recycled row cell is reused for a tile, since both share the same layout and
            // ViewHolder.
            if (convertView == null) {
                convertView = newView(context, mCursor, parent);
            }
            bindCameraTile(convertView, position);

            return convertView;
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_select_pic_image_grid_item, parent, false);
        final ViewHolder holder = new ViewHolder();
        holder.thumbnail = (ImageView) view.findViewById(R.id.iv_pic);
        holder.selectIcon = (ImageView) view.findViewById(R.id.iv_select);
        holder.videoShadow = (ImageView) view.findViewById(R.id.iv_video_shadow);
        holder.durationText = (TextView) view.findViewById(R.id.tv_video_duration);
        // Cell side is a third of the screen width less 6 dp, e.g. a 1080 px screen with an 18 px
        // offset gives 354 px.
        int size = (CommonUtils.getScreenWidth(context) - CommonUtils.dpToPx(context, 6.0F)) / 3;
        holder.thumbnail.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, final Context context, final Cursor cursor) {

        // MediaStore.Images.Media.DATA comes from MediaColumns, so the same column name also reads
        // video rows.
        final String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        // getColumnIndexOrThrow throws IllegalArgumentException if a video cursor lacks the
        // duration column; duration is in milliseconds.
        final long duration = videoMode ? cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)) : 0;
        ViewHolder holder = (ViewHolder) view.getTag();
        ImageLoader.with(context).load("file://" + path).into(holder.thumbnail);
        // Set visible on every bind because a tile may have hidden it on this recycled view.
        holder.selectIcon.setVisibility(View.VISIBLE);
        if (discoveryMode) {
            holder.selectIcon.setImageResource(selectedPaths.contains(path) ? R.drawable.img_check_box_on_discovery : R.drawable.img_check_box_default_discovery);
        } else {
            holder.selectIcon.setImageResource(selectedPaths.contains(path) ? R.drawable.img_check_box_on : R.drawable.img_check_box_default);
        }
        // The listener reads the limit fields at click time, so setLimitSize and setLimitToast
        // affect cells already bound.
        holder.selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //限制图片大小
                if (limitSize != 0 && new File(path).length() / BYTES_PER_KB > limitSize) {
                    // The size check uses integer kilobytes, so a 1536-byte file counts as 1 KB;
                    // an empty custom toast falls back to a built-in message.
                    ToastUtil.show(ImageGridAdapter.this.context, TextUtils.isEmpty(limitToast) ? "最大不能超过" + limitSize + "kb" : limitToast);
                } else if (limitTimeSize != 0 && videoMode && duration / 1000 > limitTimeSize) {
                    // Seconds are truncated, so with a 15 s limit a 15999 ms video passes as 15.
                    ToastUtil.show(ImageGridAdapter.this.context, TextUtils.isEmpty(limitTimeToast) ? "最大不能超过" + limitTimeSize + "秒" : limitTimeToast);
                } else if (limitTimeMinSize != 0 && videoMode && duration / 1000 < limitTimeMinSize) {
                    ToastUtil.show(ImageGridAdapter.this.context, TextUtils.isEmpty(limitTimeMinToast) ? "最小不能少于" + limitTimeMinSize + "秒" : limitTimeMinToast);
                } else {
                    // Only reached when every limit passes; redrawing straight away lets the check
                    // icons pick up whatever the event's handling changed in selectedPaths.
                    EventBus.getDefault().post(new ImagePathEvent(path));
                    notifyDataSetChanged();
                }
            }
        });

        // Both branches set the shadow and duration views explicitly because cells are recycled
        // between rows.
        if (!videoMode) {
            holder.videoShadow.setVisibility(View.GONE);
            holder.durationText.setVisibility(View.GONE);
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preview gets a one-item list with index 0, so it shows only this photo.
                    ArrayList<String> pics = new ArrayList<>();
                    pics.add(path);
                    Bundle argu = new Bundle();
                    argu.putStringArrayList("urls", pics);
                    argu.putInt("index", 0);
                    Router.openRouterOrUrl(ImageGridAdapter.this.context, "bfl/compat/picture_preview", argu);
                    if (ImageGridAdapter.this.context instanceof Activity) {
                        ((Activity) ImageGridAdapter.this.context).overridePendingTransition(R.anim.alpha_in, 0);
                    }
                }
            });
        } else {
            holder.videoShadow.setVisibility(View.VISIBLE);
            holder.durationText.setVisibility(View.VISIBLE);
            // With no duration, the label is cleared so it does not keep the recycled cell's text.
            if (duration > 0) {
                // The cast binds before the division, so the long milliseconds become an int first
                // and are then divided to seconds.
                String durationString = formatDuration((int) duration / 1000);
                holder.durationText.setText(durationString);
            } else {
                holder.durationText.setText("");
            }
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle params = new Bundle();
                    params.putString("path", path);
                    params.putBoolean("full_screen_close", true);//关闭全屏按钮
                    params.putBoolean("show_download", false);//关闭下载按钮
                    if (BdUtils.hasNavigationBar(ImageGridAdapter.this.context)) {
                        // Ratio is usable height over width, e.g. (2340 − 80 status bar − 130
                        // navigation bar) / 1080 ≈ 1.97; the status bar height comes from the top
                        // activity, not this context.
                        params.putFloat("ratio", (float) (BdUtils.getScreenHeight(ImageGridAdapter.this.context) - CommonUtils.getStatusBarHeight(AppGlobals.getTopActivity()) - BdUtils.getNavigationBarHeight(ImageGridAdapter.this.context)) / (float) BdUtils.getScreenWidth(ImageGridAdapter.this.context));
                    } else {
                        params.putFloat("ratio", (float) (BdUtils.getScreenHeight(ImageGridAdapter.this.context) - CommonUtils.getStatusBarHeight(AppGlobals.getTopActivity())) / (float) BdUtils.getScreenWidth(ImageGridAdapter.this.context));
                    }
                    HBRouter.open(ImageGridAdapter.this.context, BdUtils.buildRouterUrl("bb/base/video_player"), params);
                }
            });
        }

    }


    private void bindCameraTile(View convertView, final int positon) {

        // c is 1 only for the first tile in publish mode, which shows no image; every other tile
        // gets 0 and the camera drawable.
        final int c = publish && positon == 0 ? 1 : 0;
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (c == 0) {
            if (discoveryMode) {
                holder.thumbnail.setImageResource(R.drawable.ic_select_pic_camera_discovery);
            } else {
                holder.thumbnail.setImageResource(R.drawable.ic_select_pic_camera);
            }
        } else {
            holder.thumbnail.setImageDrawable(null);
        }
        // Tiles show no check icon; bindView makes it visible again when the view is reused for a
        // row.
        holder.selectIcon.setVisibility(View.GONE);
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Receivers tell the two tiles apart only by this value.
                EventBus.getDefault().post(new ActionEvent(c));
            }
        });
    }


    class ViewHolder {
        ImageView thumbnail;
        ImageView videoShadow;
        ImageView selectIcon;
        TextView durationText;
    }

    public void setLimitSize(int limitSize) {
        this.limitSize = limitSize;
    }

    public void setLimitToast(String limitToast) {
        this.limitToast = limitToast;
    }

    /**
     * Takes whole seconds, e.g. 125 gives "02:05" and 3725 gives hour 1, minute 2, second 5, i.e.
     * "1:02:05".
     */
    private String formatDuration(int duration) {

        int hour = duration / SECONDS_PER_HOUR;

        int left = duration - hour * SECONDS_PER_HOUR;
        int minute = left / 60;
        int second = left - minute * 60;

        // The hour field shows only when hour is non-zero and is not zero-padded.
        return hour == 0 ?
                String.format(Locale.getDefault(), "%1$02d:%2$02d", minute, second)
                : String.format(Locale.getDefault(), "%1$d:%2$02d:%3$02d", hour, minute, second);
    }
}
