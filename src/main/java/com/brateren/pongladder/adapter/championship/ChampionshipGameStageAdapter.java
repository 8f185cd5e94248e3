/*
 * Draws championship stages as a vertical timeline. Each ChampionshipGameStage becomes a row with
 * a TimelineView marker and line, the stage name, and a grid of that stage's users built by
 * TempinessGameStateUserAdapter that does not respond to touch. The championship state given at
 * construction picks the marker and the text color. getItemViewType classifies each row's
 * position, and getView hands that code to the timeline so it can draw the right line segments.
 */
package com.brateren.pongladder.adapter.championship;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.adapter.TempinessGameStateUserAdapter;
import com.brateren.pongladder.model.ChampionshipGameStage;
import com.brateren.pongladder.model.ChampionshipStates;
import com.brateren.pongladder.timelineview.TimelineView;
import com.brateren.pongladder.util.Utils;

import java.util.List;

/**
 * 杯赛比赛阶段显示的适配器
 */
public class ChampionshipGameStageAdapter extends BaseAdapter {

	private List<ChampionshipGameStage> mChampionshipGameStages = null;
	private Context mContext = null;
	/**
	 * 杯赛当前的状态
	 */
	private ChampionshipStates championshipStates = ChampionshipStates.CHAMPIONSHIP_STATES_DEFAULT;

	/**
	 * The stage list is kept by reference, and the championship state is fixed for the adapter's
	 * lifetime because no setter exists.
	 */
	public ChampionshipGameStageAdapter(Context mContext,
			List<ChampionshipGameStage> tempinesesGameStates,
			ChampionshipStates championshipStates) {
		this.mChampionshipGameStages = tempinesesGameStates;
		this.mContext = mContext;
		this.championshipStates = championshipStates;
	}

	@Override
	public int getCount() {
		return mChampionshipGameStages == null ? 0 : mChampionshipGameStages
				.size();
	}

	@Override
	public Object getItem(int index) {
		return mChampionshipGameStages == null ? null
				: mChampionshipGameStages.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View view, ViewGroup viewgroup) {
		TempineseGameStateViewHolder mHolder = null;
		// A row is reused only when it already holds a tagged holder. Otherwise it is inflated and
		// its three child views are cached.
		if (view != null && view.getTag() != null) {
			mHolder = (TempineseGameStateViewHolder) view.getTag();
		} else {
			view = View.inflate(mContext,
					R.layout.item_teminese_game_stagelist, null);
			mHolder = new TempineseGameStateViewHolder();
			mHolder.mTimelineView = (TimelineView) view
					.findViewById(R.id.tl_tempinese_game_stage_timeline);
			mHolder.mTvStateTips = (TextView) view
					.findViewById(R.id.tv_tempinese_game_stage_tips);
			mHolder.stateUsers = (GridView) view
					.findViewById(R.id.lv_tempinese_game_state_users);
			view.setTag(mHolder);
		}

		ChampionshipGameStage tempinesesGameState = mChampionshipGameStages
				.get(index);

		// The marker stays null for every row after the first while the championship has not
		// ended, and in that case setMarker is skipped.
		Drawable marker = null;

		// For example, with three stages in an ended championship, all rows get the end marker and
		// gray text. In any other state, row 0 gets the current marker and
		// item_history_score_background text, while rows 1 and 2 get competition_list_background
		// text.
		if (championshipStates == ChampionshipStates.CHAMPIONSHIP_STATE_END) {
			marker = Utils.getDrawableByRes(mContext, R.drawable.marker_end);
			Utils.setTextColor(mContext, mHolder.mTvStateTips, R.color.gray);
		} else if (index == 0) {
			marker = Utils
					.getDrawableByRes(mContext, R.drawable.marker_current);
			Utils.setTextColor(mContext, mHolder.mTvStateTips,
					R.color.item_history_score_background);
		} else {
			Utils.setTextColor(mContext, mHolder.mTvStateTips,
					R.color.competition_list_background);
		}

		if (marker != null) {
			mHolder.mTimelineView.setMarker(marker);
		}

		// The position code from getItemViewType decides the line shape. Three stages give codes
		// 1, 0, 2, and a single stage gives 3.
		mHolder.mTimelineView.initLine(getItemViewType(index));
		mHolder.mTvStateTips.setText(tempinesesGameState.getStageName());

		// A new user adapter is built on every bind, so a recycled row shows the current stage's
		// users.
		mHolder.stateUsers.setAdapter(new TempinessGameStateUserAdapter(
				mContext, tempinesesGameState.getmUserprofileList()));

		// The grid is made non-clickable, unpressed and disabled, so touches on the user cells do
		// not register on it.
		mHolder.stateUsers.setClickable(false);
		mHolder.stateUsers.setPressed(false);
		mHolder.stateUsers.setEnabled(false);

		return view;
	}

	/**
	 * The code is 1 for the first of several rows, 3 for the first and only row, 2 for the last
	 * row, and 0 for middle rows. The initial 1 is overwritten on every branch.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = 1;

		if (position == 0) {
			type = getCount() == 1 ? 3 : 1;
		} else if (position == getCount() - 1) {
			type = 2;
		} else {
			type = 0;
		}
		return type;
	}

	public class TempineseGameStateViewHolder {
		TimelineView mTimelineView = null;
		TextView mTvStateTips = null;
		GridView stateUsers = null;
	}

}
