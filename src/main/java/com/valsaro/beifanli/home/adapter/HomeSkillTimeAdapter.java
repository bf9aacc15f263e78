/*
 * Draws the seckill timeline nodes and highlights the node whose timeSlot equals selectedTimeSlot.
 * The highlight style depends on whether that slot still lies ahead of the current time in
 * seconds. The owner supplies nodes through setTimeNotes and the selection through
 * setSelectedTimeSlot, and is told of taps through OnTimeNodeClickListener. A tap does not change
 * selectedTimeSlot here, so the highlight only moves after the owner sets a new slot and rows
 * rebind.
 */
package com.valsaro.beifanli.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.beifanli.home.R;
import com.valsaro.beifanli.home.model.HomeSeckillBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HomeSkillTimeAdapter extends RecyclerView.Adapter<HomeSkillTimeAdapter.TimeHolder>{
    private ArrayList<HomeSeckillBean.SkillTimeNote> timeNotes = new ArrayList<>();
    private Context context;
    /**
     * Compared by exact equality with each node's timeSlot, which is in seconds.
     */
    private long selectedTimeSlot;
    public OnTimeNodeClickListener listener;

    public HomeSkillTimeAdapter(Context context) {
        this.context = context;
    }

    public void setOnTimeNodeClickListener(OnTimeNodeClickListener listener) {
        this.listener = listener;
    }

    /**
     * The list is copied in; null or empty input clears it. Every row is then refreshed.
     */
    public void setTimeNotes(ArrayList<HomeSeckillBean.SkillTimeNote> timeNotes){
        this.timeNotes.clear();
        if(timeNotes!=null && timeNotes.size()>0)
            this.timeNotes.addAll(timeNotes);
        notifyDataSetChanged();
    }

    /**
     * Only stores the value and requests no refresh, so rows change style at their next bind.
     */
    public void setSelectedTimeSlot(long timeSlot){
        selectedTimeSlot = timeSlot;
    }

    @Override
    public TimeHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createTimeHolder(viewGroup,i);
    }

    @Override
    public void onBindViewHolder(TimeHolder skillTimeHolder, int i) {
        bindTimeHolder(skillTimeHolder,i);
    }

    public TimeHolder createTimeHolder(ViewGroup viewGroup, int i){
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_timeskill, viewGroup, false);
        return new TimeHolder(view);
    }

    public void bindTimeHolder(TimeHolder skillTimeHolder, final int position){
        // A null node leaves the holder's earlier text, colors and listener in place.
        final HomeSeckillBean.SkillTimeNote timeNote = timeNotes.get(position);
        if(timeNote!=null){
            skillTimeHolder.timeDescText.setText(timeNote.timeDesc);
            skillTimeHolder.statusDescText.setText(timeNote.statusDesc);
            // Exact match marks the selected node. Example: with timeSlot 1000 and the current
            // time 999 s, the slot lies ahead and gets bg_time_note_unselect. At 1000 s or later
            // it counts as started and gets bg_time_note_select. Both selected cases use the same
            // text colors.
            if (timeNote.timeSlot == selectedTimeSlot) {//选中当前
                if (timeNote.timeSlot > System.currentTimeMillis()/1000) {
                    // 未开抢
                    skillTimeHolder.timeDescText.setTextColor(Color.parseColor("#FF333333"));
                    skillTimeHolder.statusDescText.setTextColor(Color.parseColor("#FFFFFFFF"));
                    skillTimeHolder.statusDescText.setBackground(context.getResources().getDrawable(R.drawable.bg_time_note_unselect));
                } else {
                    // 已开抢
                    skillTimeHolder.timeDescText.setTextColor(Color.parseColor("#FF333333"));
                    skillTimeHolder.statusDescText.setTextColor(Color.parseColor("#FFFFFFFF"));
                    skillTimeHolder.statusDescText.setBackground(context.getResources().getDrawable(R.drawable.bg_time_note_select));
                }
            } else {
                // An unselected node gets grey text and its background cleared, which also removes
                // any highlight a recycled holder carried.
                skillTimeHolder.timeDescText.setTextColor(Color.parseColor("#FFC2C2C2"));
                skillTimeHolder.statusDescText.setTextColor(Color.parseColor("#FFC2C2C2"));
                skillTimeHolder.statusDescText.setBackground(null);
            }

            // A tap reports the node's timeSlot to the listener and then logs a timeline click
            // with the node's timeDesc. With no listener set, neither happens.
            skillTimeHolder.timeNodeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTimeNodeClick(timeNote.timeSlot);
                        Map<String, Object> eventParamsMap = new HashMap<String, Object>();
                        eventParamsMap.put("tab", timeNote.timeDesc);
                        PageTracker.getInstance().sendEvent("首页限时秒杀_时间轴点击", eventParamsMap);
                    }
                }
            });
        }
    }

    /**
     * 时间轴点击事件
     */
    public interface OnTimeNodeClickListener{
        /**
         * Receives the tapped node's timeSlot in seconds, matching what setSelectedTimeSlot
         * expects.
         */
        void onTimeNodeClick(long timeSlot);
    }
    @Override
    public int getItemCount() {
        return timeNotes.size();
    }

    /**
     * Holds the two labels and the clickable node layout; the listener is attached to the layout,
     * not to the whole item view.
     */
    static class TimeHolder extends RecyclerView.ViewHolder{
        private final TextView timeDescText;
        private final TextView statusDescText;
        private final LinearLayout timeNodeLayout;
        public TimeHolder(View itemView) {
            super(itemView);
            timeDescText = itemView.findViewById(R.id.tv_time_desc);
            statusDescText = itemView.findViewById(R.id.tv_status_desc);
            timeNodeLayout = itemView.findViewById(R.id.ll_time_node);
        }
    }
}
