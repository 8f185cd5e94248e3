/*
 * Renders the user's past matches. Each row shows the user's and the opponent's avatar, name and
 * Elo change, along with the score, a win label, the match date with weekday, the start and end
 * time and the place. Fields without data fall back to a placeholder string or the default avatar.
 * Tapping the opponent block opens that player's details screen with the opponent's id and
 * nickname. The constructor's context is used to load images and, cast to Activity, to start that
 * screen, so it must be an Activity.
 */
package com.brateren.pongladder.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.player.NearByPlayerDetailsActivity;
import com.brateren.pongladder.model.HistoryRecord;
import com.brateren.pongladder.roundedimageview.RoundedImageView;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.DateUtils;
import com.brateren.pongladder.util.PicassoUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 历史记录适配器
 */
public class HistoryRecordAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Obtained once from the constructor's context and reused for every new row.
     */
    private LayoutInflater mInflater = null;
    private List<HistoryRecord> mHistoryRecordLists;

    public HistoryRecordAdapter(Context context, List<HistoryRecord> list) {
        mContext = context;
        mHistoryRecordLists = list;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return mHistoryRecordLists == null ? 0 : mHistoryRecordLists.size();
    }

    public Object getItem(int position) {
        return mHistoryRecordLists.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Inflates and caches views only when there is no recycled row carrying a holder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.item_history_record, null);
            holder = new ViewHolder();
            holder.tvWhoWin = (TextView) convertView.findViewById(R.id.tv_game_who_win);
            holder.rivMySelfHead = (RoundedImageView) convertView.findViewById(R.id.riv_my);
            holder.tvMySelfName = (TextView) convertView.findViewById(R.id.tv_game_myself);
            holder.tvMySelfScore = (TextView) convertView.findViewById(R.id.tv_my_score);
            holder.tvMatchesResult = (TextView) convertView.findViewById(R.id.tv_game_result);
            holder.rivOpponentHead = (RoundedImageView) convertView.findViewById(R.id.riv_other);
            holder.tvOpponentName = (TextView) convertView.findViewById(R.id.tv_game_other_name);
            holder.tvOpponentScore = (TextView) convertView.findViewById(R.id.tv_game_other_score);
            holder.tvMatchesDate = (TextView) convertView.findViewById(R.id.tv_game_date);
            holder.tvMatchesTime = (TextView) convertView.findViewById(R.id.tv_game_time);
            holder.tvMatchesAddress = (TextView) convertView.findViewById(R.id.tv_game_address);
            holder.llOpponent = (RelativeLayout) convertView.findViewById(R.id.ll_opponent);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final HistoryRecord data = mHistoryRecordLists.get(position);

        if (!TextUtils.isEmpty(data.getNickName())) {
            holder.tvMySelfName.setText(data.getNickName());
        } else {
            holder.tvMySelfName.setText(R.string.tips_without);
        }

        // An empty avatar path or the literal text "null" selects the default image; otherwise the
        // path is appended to the media base address.
        if (data.getAvatar().isEmpty() || data.getAvatar().equalsIgnoreCase("null")) {
            PicassoUtils.showHeadIconInView(mContext.getApplicationContext(), holder.rivMySelfHead, "http://media.example/default_avatar.png", false);
        } else {
            PicassoUtils.showHeadIconInView(mContext.getApplicationContext(), holder.rivMySelfHead, "http://media.example/" + data.getAvatar(), false);
        }

        if (!TextUtils.isEmpty(String.valueOf(Double.valueOf(data.getEloRates()).intValue() + ""))) {
            // Elo changes are truncated toward zero, and positive ones get a "+ " prefix: 12.7
            // shows as "+ 12", 0 as "0" and -8.3 as "-8".
            int score = Double.valueOf(data.getEloRates()).intValue();
            holder.tvMySelfScore.setText(score > 0 ? "+ " + score : score + "");
        } else {
            holder.tvMySelfScore.setText(R.string.tips_without_null);
        }

        if (!TextUtils.isEmpty(String.valueOf(data.getScore() + data.getScoreOpponent()))) {
            // Shows the user's score first, so 3 against 1 reads as 3:1.
            holder.tvMatchesResult.setText(data.getScore() + ":" + data.getScoreOpponent());
        } else {
            holder.tvMatchesResult.setText(R.string.tips_without_null);
        }

        //是否取得胜利
        if (data.getScore() > data.getScoreOpponent()) {
            // Only a strictly higher score counts as a win, so a draw gets the same label as a
            // loss.
            holder.tvWhoWin.setText(R.string.history_record_matches_victory);
        } else {
            holder.tvWhoWin.setText(R.string.history_record_matches_default);
        }

        //对手头像为空时使用默认头像
        if (!data.getAvatarOpponent().isEmpty()) {
            PicassoUtils.showHeadIconInView(mContext.getApplicationContext(), holder.rivOpponentHead, "http://media.example/" + data.getAvatarOpponent(), false);
        } else {
            PicassoUtils.showHeadIconInView(mContext.getApplicationContext(), holder.rivOpponentHead, "http://media.example/default_avatar.png", false);
        }

        if (!TextUtils.isEmpty(data.getNickNameOpponent())) {
            holder.tvOpponentName.setText(data.getNickNameOpponent());
        } else {
            holder.tvOpponentName.setText(R.string.tips_without_null);
        }


        if (!TextUtils.isEmpty(String.valueOf(Double.valueOf(data.getEloRatesOpponent()).intValue() + ""))) {
            // Same rule as the user's change: 5.9 shows as "+ 5" and -5.9 as "-5".
            int score = Double.valueOf(data.getEloRatesOpponent()).intValue();
            holder.tvOpponentScore.setText(score > 0 ? "+ " + score : score + "");
        } else {
            holder.tvOpponentScore.setText(R.string.tips_without_null);
        }

        if (!TextUtils.isEmpty(data.getMatchBeginTime())) {
            try {
                // Parses only the leading yyyy-MM-dd part to work out the weekday, while the shown
                // date comes from DateUtils.getDate on the raw string. A value that does not start
                // with that pattern throws ParseException, which is printed, and the date text is
                // not set on this bind.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date = sdf.parse(data.getMatchBeginTime());
                holder.tvMatchesDate.setText(DateUtils.getDate(data.getMatchBeginTime()) + "  " + DateUtils.getWeekNumber(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(data.getMatchEndTime())) {
            // The begin time is always formatted. A missing end time is replaced by the
            // placeholder, giving the start time, a dash, then the placeholder.
            holder.tvMatchesTime.setText(DateUtils.getTime(data.getMatchBeginTime()) + "-" + DateUtils.getTime(data.getMatchEndTime()));
        } else {
            holder.tvMatchesTime.setText(DateUtils.getTime(data.getMatchBeginTime()) + "-" + mContext.getString(R.string.tips_without_null));
        }

        if (!TextUtils.isEmpty(data.getMatchAddress())) {
            holder.tvMatchesAddress.setText(data.getMatchAddress());
        } else {
            holder.tvMatchesAddress.setText(R.string.tips_without_null);
        }

        // The listener captures this row's entry itself, not its position, so it passes the id and
        // nickname that were shown when the row was bound. A new listener replaces the old one on
        // every bind.
        holder.llOpponent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("user_id", String.valueOf(data.getOpponentUserId()));
                bundle.putString("user_nick_name", data.getNickNameOpponent());
                ActivityUtil.next((Activity) mContext, NearByPlayerDetailsActivity.class, bundle);
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        TextView tvWhoWin;
        RoundedImageView rivMySelfHead;
        TextView tvMySelfName;
        TextView tvMySelfScore;
        TextView tvMatchesResult;
        RoundedImageView rivOpponentHead;
        TextView tvOpponentName;
        TextView tvOpponentScore;
        TextView tvMatchesDate;
        TextView tvMatchesTime;
        TextView tvMatchesAddress;
        RelativeLayout llOpponent;
    }
}
