/*
 * Backs a list of location suggestions, drawing each KeywordSuggestion as a title line (its
 * abbreviation) over a detail line. The inflater is fetched once in the constructor and reused for
 * every row. Views found in a newly inflated row are cached in a holder stored as the view's tag,
 * so recycled rows skip the lookup.
 */
package com.brateren.pongladder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.model.KeywordSuggestion;

import java.util.List;

public class CompetitionLocationAdapter extends android.widget.BaseAdapter {

    private LayoutInflater mInflater = null;
    private List<KeywordSuggestion> mSuggestionList = null;

    public CompetitionLocationAdapter(Context context, List<KeywordSuggestion> suggestionList) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSuggestionList = suggestionList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are drawn and getView is never reached with it.
        return mSuggestionList == null ? 0 : mSuggestionList.size();
    }

    @Override
    public Object getItem(int position) {
        return mSuggestionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder = null;
        // A row without a holder tag is treated as fresh: it is inflated and its two text views
        // are looked up once.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.item_location_list, null);
            mHolder = new ViewHolder();
            mHolder.mTvLocTitle = (TextView) convertView.findViewById(R.id.tv_location_title);
            mHolder.mTvLocDesc = (TextView) convertView.findViewById(R.id.tv_location_desc);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // Both text views are overwritten on every call, so a recycled row never keeps the
        // previous suggestion's text.
        KeywordSuggestion suggestion = mSuggestionList.get(position);
        mHolder.mTvLocTitle.setText(suggestion.getmAbbreviation());
        mHolder.mTvLocDesc.setText(suggestion.getDetailLoc());
        return convertView;
    }

    private class ViewHolder {
        private TextView mTvLocTitle = null;
        private TextView mTvLocDesc = null;
    }
}
