/*
 * Fragment that shows a list of KeywordSuggestion items. The caller passes the data with
 * setListData and the click handler with setOnItemClickListener, then calls refreshListData. The
 * first refresh builds a CompetitionLocationAdapter around the current list and attaches the
 * listener. Later refreshes only notify that adapter.
 */
package com.brateren.pongladder.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.adapter.CompetitionLocationAdapter;
import com.brateren.pongladder.base.BaseFragment;
import com.brateren.pongladder.model.KeywordSuggestion;

import java.util.List;

/**
 * 位置建议列表
 */

public class LocationSuggestionListFragment extends BaseFragment {
    private ListView mLvSuggestions = null;
    private List<KeywordSuggestion> mSuggestionList = null;
    private CompetitionLocationAdapter mAdapter = null;
    private AdapterView.OnItemClickListener onItemClickListener = null;

    @Override
    public void setContent() {
        mView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_location_list, null);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        mLvSuggestions = (ListView) mView.findViewById(R.id.lv_location_list);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {

    }

    public void refreshListData() {
        // The first call builds the adapter from mSuggestionList, so setListData must come before
        // it.
        if (mAdapter == null) {
            mAdapter = new CompetitionLocationAdapter(getContext(), mSuggestionList);
            mLvSuggestions.setAdapter(mAdapter);
            // The listener is attached only here, on the first refresh, so setOnItemClickListener
            // must be called before that refresh to take effect.
            mLvSuggestions.setOnItemClickListener(onItemClickListener);
        } else {
            // Redraws the adapter built on the first refresh.
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setListData(List<KeywordSuggestion> suggestionList) {
        mSuggestionList = suggestionList;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
