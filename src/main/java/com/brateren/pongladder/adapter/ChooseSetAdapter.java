/*
 * Backs a single-choice list of Report entries, each row showing the report's text beside a tick
 * icon. Only the row whose index equals selectPosition shows the blue tick, and every other row
 * shows the empty tickbox. setSelectPosition only stores the index, so the caller must refresh the
 * list afterwards for the change to appear.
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

public class ChooseSetAdapter extends android.widget.BaseAdapter {

    private Context mContext;
    private List<Report> mChooseSetLists;
    /**
     * -1 matches no row index, so until setSelectPosition is called every row shows the tickbox.
     */
    private int selectPosition = -1;

    public void setSelectPosition(int selectPosition){
        this.selectPosition = selectPosition;
    }

    public ChooseSetAdapter(Context context, List<Report> chooseSets) {
        mContext = context;
        mChooseSetLists = chooseSets;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list draws no rows instead of failing.
        return mChooseSetLists == null ? 0 : mChooseSetLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mChooseSetLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row is reused only if it carries a holder; otherwise the row layout is
        // inflated, its views are looked up once and the holder is stored as the tag.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_report, null);
            holder.ivSelect = (ImageView) convertView.findViewById(R.id.iv_select);
            holder.tvReportText = (TextView) convertView.findViewById(R.id.tv_report_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //自定义选中状态
        if (selectPosition == 1) {
            holder.ivSelect.setImageResource(R.mipmap.icon_blue_tick);
        }

        // Both branches set the icon because a recycled row may still show another row's tick;
        // with selectPosition 2, row 2 gets the blue tick and rows 0, 1 and 3 the tickbox.
        if (position == selectPosition) {
            isSelected(holder.ivSelect, true);
        } else {
            isSelected(holder.ivSelect, false);
        }

        Report chooseSet = mChooseSetLists.get(position);
        // Null or empty text is written as "" so a recycled row does not keep the previous
        // report's text.
        if (!TextUtils.isEmpty(chooseSet.getReportText())) {
            holder.tvReportText.setText(chooseSet.getReportText());
        } else {
            holder.tvReportText.setText("");
        }
        return convertView;
    }

    public class ViewHolder {
        ImageView ivSelect;
        TextView tvReportText;
    }

    private void isSelected(ImageView imageView, boolean isSelected) {
        if (isSelected) {
            imageView.setImageResource(R.mipmap.icon_blue_tick);
        } else {
            imageView.setImageResource(R.mipmap.icon_tickbox);
        }
    }
}
