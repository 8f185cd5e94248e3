/*
 * Turns each ChampionshipMatchGame in the held list into one list row that shows the first side's
 * score and the second side's score as text. Rows are recycled through a ViewHolder kept in the
 * view's tag. updateList swaps in a new list and asks the list view to redraw.
 */
package com.brateren.pongladder.adapter.championship;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.model.ChampionshipMatchGame;

import java.util.List;

/**
 * 用于显示杯赛比赛每局的比分
 */
public class ChampionshipGameScoreDiplayAdapter extends BaseAdapter {

	private List<ChampionshipMatchGame> mGameList = null;

	private LayoutInflater mInflater = null;

	@SuppressWarnings("unused")
	public ChampionshipGameScoreDiplayAdapter(Context context,
			List<ChampionshipMatchGame> championMatchPointList,
			boolean hasAuthority) {
		mGameList = championMatchPointList;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view can be attached before any data is
		// supplied.
		return mGameList == null ? 0 : mGameList.size();
	}

	@Override
	public Object getItem(int position) {
		return mGameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		// A recycled row is reused only if it carries a holder tag. Otherwise a new row is
		// inflated, and its two TextViews are looked up once and cached in the tag.
		if (convertView != null && convertView.getTag() != null) {
			mHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(
					R.layout.item_championship_game_score_display, null);
			mHolder = new ViewHolder();
			mHolder.tvFirstScore = (TextView) convertView
					.findViewById(R.id.tv_score_player1);
			mHolder.tvSecondScore = (TextView) convertView
					.findViewById(R.id.tv_score_player2);
			convertView.setTag(mHolder);
		}
		ChampionshipMatchGame matchGame = mGameList.get(position);
		// String.valueOf turns each score into text, so setText always gets a CharSequence,
		// whatever type getScore returns.
		mHolder.tvFirstScore.setText(String.valueOf(matchGame
				.getFirstGameScore().getScore()));
		mHolder.tvSecondScore.setText(String.valueOf(matchGame
				.getSecondGameScore().getScore()));
		return convertView;
	}

	@SuppressWarnings("unused")
	private class ViewHolder {
		private TextView tvFirstScore;
		private TextView tvSecondScore;
	}

	/**
	 * 更新列表数据
	 * 
	 * @param gameList
	 */
	public void updateList(List<ChampionshipMatchGame> gameList) {
		// Only the reference is replaced; the list is not copied. notifyDataSetChanged makes the
		// list view call getCount and getView again against the new list.
		mGameList = gameList;
		notifyDataSetChanged();
	}
}
