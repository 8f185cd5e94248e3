/*
 * Lists matches whose results can be uploaded, one row per match showing the opponent's avatar,
 * nickname and rating, the match date, the start and end times and the address. getView caches
 * child views in a tag holder for recycled rows, then parses the match's start and end strings
 * with a fixed pattern and formats them with patterns from string resources. Unparseable times
 * fall back to dashed placeholders so a row never shows a stale date from a recycled view.
 */
package com.brateren.pongladder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.model.Elo;
import com.brateren.pongladder.model.Matches;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.roundedimageview.RoundedImageView;
import com.brateren.pongladder.util.DateUtils;
import com.brateren.pongladder.util.PicassoUtils;

import java.util.Date;
import java.util.List;

/**
 * 上传比赛结果列表
 */

public class UploadGameAdapter extends android.widget.BaseAdapter {
    //比赛信息
    private List<Matches> mMatchesList = null;
    //用于转化xml布局文件
    private LayoutInflater mInflater = null;
    private Context mContext;
    public UploadGameAdapter(Context context, List<Matches> matchesList) {
        mContext=context;
        mMatchesList = matchesList;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return mMatchesList == null ? 0 : mMatchesList.size();
    }

    @Override
    public Object getItem(int position) {

        return mMatchesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder=null;
        // A recycled view lacking a holder tag is inflated again rather than cast.
        if(convertView==null||convertView.getTag()==null){
            convertView=mInflater.inflate(R.layout.item_upload_game,null);
            mHolder=new ViewHolder();
            mHolder.mRivHeadIcon=(RoundedImageView)convertView.findViewById(R.id.riv_opponent_head);
            mHolder.mTvUsername=(TextView) convertView.findViewById(R.id.tv_opponent_name);
            mHolder.mTvRates =(TextView) convertView.findViewById(R.id.tv_elo_score);
            mHolder.mTvDate=(TextView) convertView.findViewById(R.id.tv_date);
            mHolder.mTvTime=(TextView) convertView.findViewById(R.id.tv_time);
            mHolder.mTvAddress=(TextView) convertView.findViewById(R.id.tv_address);
            convertView.setTag(mHolder);
        }else {
            mHolder=(ViewHolder)convertView.getTag();
        }

        //数据绑定
        Matches matches=mMatchesList.get(position);
        // The opponent's profile and rating are read through the match, so each match is expected
        // to carry a profile with an Elo object.
        UserProfile matchesProfile =matches.getMatcherProfile();
        Elo elo = matchesProfile.getElo();
        PicassoUtils.showHeadIconInView(mContext.getApplicationContext(),mHolder.mRivHeadIcon,"http://avatars.example/" + matchesProfile.getAvatar(), false);
        mHolder.mTvUsername.setText(matchesProfile.getNickName());
        mHolder.mTvRates.setText(String.valueOf(elo.getEloRates()));
        // The display pattern for the date comes from resources, so it can differ per locale.
        String dateFormat=mContext.getString(R.string.format_competition_group_date_ymd);
        // Stored times are expected as year-month-day hour:minute:second; a null result is handled
        // by the placeholder branch below.
        Date startDate= DateUtils.stringToDate(matches.getStartTime(),"yyyy-MM-dd HH:mm:ss");
        if(startDate!=null){
            mHolder.mTvDate.setText(DateUtils.dateToString(startDate, dateFormat));
        }else {
            mHolder.mTvDate.setText("--/--/--");
        }

        // The start and end times are each formatted with this pattern, then placed into the range
        // string resource as its two arguments.
        String timeFormat=mContext.getString(R.string.format_competition_person_time_filed);
        Date endDate=DateUtils.stringToDate(matches.getEndTime(),"yyyy-MM-dd HH:mm:ss");
        // The time range needs both ends: if only the end string parses, the row still shows the
        // dashed range, because startDate is null.
        if(startDate!=null&&endDate!=null){
            mHolder.mTvTime.setText(mContext.getString(R.string.format_competition_person_time, DateUtils.dateToString(startDate,timeFormat), DateUtils.dateToString(endDate,timeFormat)));
        }else {
            mHolder.mTvTime.setText("--:-- - --:--");
        }
        // The address is set on every bind, like the other fields, so no value survives from a
        // recycled row.
        mHolder.mTvAddress.setText(matches.getAddress());

        return convertView;
    }
    private class ViewHolder{
        private RoundedImageView mRivHeadIcon=null;
        private TextView mTvUsername=null,mTvRates=null,mTvDate=null,mTvTime=null,mTvAddress=null;
    }
}
