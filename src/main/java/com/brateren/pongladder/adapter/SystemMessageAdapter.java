/*
 * Shows system messages as list rows, each with the sender's avatar, nickname, rating, message
 * content and display time. getView reuses the ViewHolder stored in a recycled row's tag, or
 * inflates the row layout and caches its child views in a new holder; every field is then rebound
 * from the list given to the constructor.
 */
package com.brateren.pongladder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.model.SystemMessage;
import com.brateren.pongladder.roundedimageview.RoundedImageView;
import com.brateren.pongladder.util.PicassoUtils;

import java.util.List;

public class SystemMessageAdapter extends android.widget.BaseAdapter {
    private Context mContext = null;
    private List<SystemMessage> mSystemMessageLists = null;

    public SystemMessageAdapter(Context context, List<SystemMessage> systemMessageList) {
        mContext = context;
        mSystemMessageLists = systemMessageList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return mSystemMessageLists == null ? 0 : mSystemMessageLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mSystemMessageLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled view without a holder tag is inflated again instead of being cast.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_system_message, null);
            viewHolder = new ViewHolder();
            viewHolder.rivSenderHead = (RoundedImageView) convertView.findViewById(R.id.riv_opponent_head);
            viewHolder.tvSenderName = (TextView) convertView.findViewById(R.id.tv_opponent_name);
            viewHolder.tvSenderScore = (TextView) convertView.findViewById(R.id.tv_elo_score);
            viewHolder.tvMessageMinute = (TextView) convertView.findViewById(R.id.tv_a_few_minutes_ago);
            viewHolder.tvMessage = (TextView) convertView.findViewById(R.id.tv_send_invitation_who);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SystemMessage systemMessage = mSystemMessageLists.get(position);

        // The avatar path is appended to a fixed base URL before loading into the rounded image.
        PicassoUtils.showHeadIconInView(mContext.getApplicationContext(), viewHolder.rivSenderHead, "http://avatars.example/" + systemMessage.getAvatar(), false);
        viewHolder.tvSenderName.setText(systemMessage.getNickName());
        // The cast drops any fractional part before the rating becomes text, so a rating of 1532.8
        // shows as 1532.
        viewHolder.tvSenderScore.setText((int) systemMessage.getEloRates() + "");
        viewHolder.tvMessage.setText(systemMessage.getContent());
        // Every text field is set on each bind, so nothing from a recycled row's earlier message
        // remains visible.
        viewHolder.tvMessageMinute.setText(systemMessage.getTimeShow());

        return convertView;
    }

    private class ViewHolder {
        RoundedImageView rivSenderHead;
        TextView tvSenderName, tvSenderScore, tvMessageMinute, tvMessage;
    }
}
