/*
 * Feeds a fixed-header table from the tablefixheaders library with a group's results. Players make
 * up both the rows and the columns, so the body is square. Row -1 and column -1 form header strips
 * of numbered player names, and every other cell shows mScores[row][column]. Names flagged in
 * mIsSeekPlayers get a different color. Cell sizes scale with screen density, and a tap on any
 * cell reports its row and column to an optional listener.
 */
package com.brateren.pongladder.adapter.championship;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.util.Utils;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 杯赛小组阶段比赛结果展示adapter
 */
public class ChampionshipGroupMatchResultAdapter extends BaseTableAdapter {

	@SuppressWarnings("unused")
	private static String TAG = "ChampionshipGroupMatchResultAdapter";

	private Context mContext;
	/**
	 * mPlayerNames drives both the row count and the column count. mScores is indexed
	 * [row][column], and mIsSeekPlayers is indexed by player position; refreshTable does not
	 * replace mIsSeekPlayers.
	 */
	private List<String> mPlayerNames;
	private List<List<String>> mScores;
	private List<Boolean> mIsSeekPlayers;
	private LayoutInflater mInflator;
	/**
	 * Screen density converts the fixed dp sizes in getWidth and getHeight into pixels.
	 */
	private float mDensity;
	private AdapterView.OnItemClickListener mItemClickListener;

	public ChampionshipGroupMatchResultAdapter(Context context,
			ArrayList<String> playerNames, List<Boolean> isSeekPlayers,
			List<List<String>> matchesScoreStringsForDisplay) {
		mContext = context;
		mPlayerNames = playerNames;
		mIsSeekPlayers = isSeekPlayers;
		mScores = matchesScoreStringsForDisplay;
		mDensity = context.getResources().getDisplayMetrics().density;
		mInflator = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 刷新棋盘数据，包括选手名字和选手各比赛比分等
	 * 
	 * @param playerNames
	 * @param scores
	 */
	public void refreshTable(List<String> playerNames,
			List<List<String>> scores) {
		// Names and scores are swapped together before the table redraws, so the row and column
		// counts follow the new name list.
		mPlayerNames = playerNames;
		mScores = scores;
		notifyDataSetChanged();
	}

	@Override
	public int getRowCount() {
		// The row count and column count both come from the name list, so four players give a 4×4
		// body plus the header row and header column.
		return mPlayerNames == null ? 0 : mPlayerNames.size();
	}

	@Override
	public int getColumnCount() {
		return mPlayerNames == null ? 0 : mPlayerNames.size();
	}

	@Override
	public View getView(final int row, final int column, View convertView,
			ViewGroup parent) {
		View view = null;
		// getItemViewType only returns 0 or 1, so the default branch is reached only if those
		// codes change.
		switch (getItemViewType(row, column)) {
		case 0:
			view = getHeaderView(row, column, convertView);
			break;

		case 1:
			view = getCellView(row, column, convertView);
			break;

		default:
			view = getHeaderView(row, column, convertView);
			break;
		}
		// A new click listener replaces the old one on every bind, so a recycled view reports its
		// current coordinates. The parent passed is null, the row goes in as the position and the
		// column as the id, and each is -1 for a header.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(null, v, row, column);
				}
			}
		});
		return view;
	}

	@Override
	public int getWidth(int column) {
		// Every column is 90 dp wide, so at density 2.0 it is 180 px. Every row is 45 dp high,
		// which is 90 px at the same density.
		return Math.round(90 * mDensity);
	}

	@Override
	public int getHeight(int row) {
		return Math.round(45 * mDensity);
	}

	@Override
	public int getItemViewType(int row, int column) {
		// A cell is a header when either coordinate is -1, and that includes the top-left corner.
		return (row == -1 || column == -1) ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types let the table recycle header views and score cells separately, so
		// getCellView and getHeaderView each get back their own layout.
		return 2;
	}

	/**
	 * 取得棋盘中非row或column==-1时，展示比赛比分的View
	 * 
	 * @param row
	 * @param column
	 * @param convertView
	 * @return
	 */
	private View getCellView(int row, int column, View convertView) {
		// The holder is replaced by the tagged one when the view is recycled. Otherwise the newly
		// inflated score cell is cached in it.
		ViewHolder viewHolder = new ViewHolder();
		if (convertView != null && convertView.getTag() != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflator.inflate(
					R.layout.item_championship_match_score_cell, null);
			viewHolder.tvNameOrScore = (TextView) convertView
					.findViewById(R.id.tv_match_score_cell);
			convertView.setTag(viewHolder);
		}

		// Rows past the end of mScores show blank. For example, if refreshTable gives four names
		// but only three score rows, row 3 stays empty.
		if (mScores.size() <= row) {
			viewHolder.tvNameOrScore.setText("");
		} else {
			viewHolder.tvNameOrScore.setText(mScores.get(row).get(column));
		}
		return convertView;
	}

	/**
	 * 取得棋盘标题行/列，展示选手姓名或空白
	 * 
	 * @param row
	 * @param column
	 * @param convertView
	 * @return
	 */
	private View getHeaderView(int row, int column, View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		if (convertView != null && convertView.getTag() != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflator.inflate(
					R.layout.item_championship_match_score_header, null);
			viewHolder.tvNameOrScore = (TextView) convertView
					.findViewById(R.id.tv_match_score_header);
			convertView.setTag(viewHolder);
		}

		// The top-left corner, where both coordinates are -1, has no player and stays blank.
		if (row == -1 && column == -1) {
			viewHolder.tvNameOrScore.setText("");
		} else if (row == -1) {
			// Column headers are formatted with format_line_feed from a one-based number and the
			// name, so column 0 shows number 1 with the first player's name.
			viewHolder.tvNameOrScore.setText(mContext.getString(
					R.string.format_line_feed, (column + 1),
					mPlayerNames.get(column)));

			// A flagged player's name uses text_color4, and other names use white. The color is
			// set on every bind, so recycled headers do not keep the previous color.
			if (mIsSeekPlayers.get(column)) {
				Utils.setTextColor(mContext, viewHolder.tvNameOrScore,
						R.color.text_color4);
			} else {
				Utils.setTextColor(mContext, viewHolder.tvNameOrScore,
						R.color.white);
			}
		} else if (column == -1) {
			// Row headers use the same format and coloring as column headers, which keeps row i
			// and column i labelled the same.
			viewHolder.tvNameOrScore.setText(mContext.getString(
					R.string.format_line_feed, (row + 1),
					mPlayerNames.get(row)));

			if (mIsSeekPlayers.get(row)) {
				Utils.setTextColor(mContext, viewHolder.tvNameOrScore,
						R.color.text_color4);
			} else {
				Utils.setTextColor(mContext, viewHolder.tvNameOrScore,
						R.color.white);
			}
		}

		return convertView;
	}

	private class ViewHolder {
		TextView tvNameOrScore;
	}

	public AdapterView.OnItemClickListener getOnItemClickListener() {
		return mItemClickListener;
	}

	/**
	 * The listener may be null or set after binding, because the click handler reads the field
	 * when the click happens.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener mItemClickListener) {
		this.mItemClickListener = mItemClickListener;
	}
}
