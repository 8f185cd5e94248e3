/*
 * Shows a list of report reasons, each with a tick image, as a single-choice list. The caller
 * picks a row with setmSelectPosition and then redraws. getView gives that row the blue tick and
 * every other row the empty box.
 */
package com.brateren.pongladder.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.model.Report;

import java.util.List;

/**
 * Report Adapter
 */
public class ReportAdapter extends android.widget.BaseAdapter {

    private Context mContext;
    private List<Report> mReportLists;
    /**
     * -1 matches no row, so nothing is ticked until the caller sets a position.
     */
    private int mSelectPosition = -1;

    /**
     * Does not redraw by itself; the ticks only move after notifyDataSetChanged or a rebind.
     */
    public void setmSelectPosition(int mSelectPosition) {
        this.mSelectPosition = mSelectPosition;
    }

    public ReportAdapter(Context mContext, List<Report> mReportLists) {
        this.mContext = mContext;
        this.mReportLists = mReportLists;
    }


    @Override
    public int getCount() {
        // A null list counts as empty.
        return mReportLists == null ? 0 : mReportLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mReportLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_report, null);
            mViewHolder = new ViewHolder();
            mViewHolder.ivSelect = (ImageView) convertView.findViewById(R.id.iv_select);
            mViewHolder.tvReportText = (TextView) convertView.findViewById(R.id.tv_report_text);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // Both branches set an image so a recycled row never keeps a stale tick; with
        // mSelectPosition 2, row 2 gets icon_blue_tick and rows 0, 1 and 3 get icon_tickbox.
        if(position == mSelectPosition){
            isSelected(mViewHolder.ivSelect,true);
        }else {
            isSelected(mViewHolder.ivSelect,false);
        }

        Report report = mReportLists.get(position);

        // Null or empty text leaves the TextView as it was.
        if (!TextUtils.isEmpty(report.getReportText())){
            mViewHolder.tvReportText.setText(report.getReportText());
        }
        return convertView;
    }

    public class ViewHolder {
        ImageView ivSelect;
        TextView tvReportText;
    }

    private void isSelected(ImageView mImageView, boolean isSelected) {
        if (isSelected) {
            mImageView.setImageResource(R.mipmap.icon_blue_tick);
        } else {
            mImageView.setImageResource(R.mipmap.icon_tickbox);
        }
    }

}
