/*
 * Renders each knockout match as a list row with two players, their index numbers and the game
 * score, and has no winner section. `getCount` and `getItem` read a match list that the
 * constructor sets and `updateList` replaces. `getView` reuses rows through a `ViewHolder` kept in
 * the view tag. It puts the odd-indexed player on top, shows a player with no profile as a bye,
 * and colours seeded players' names differently.
 */
package com.brateren.pongladder.adapter.championship;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.listener.HeadAvatarClickListener;
import com.brateren.pongladder.model.ChampionshipMatch;
import com.brateren.pongladder.model.ChampionshipMatchPlayer;
import com.brateren.pongladder.model.PlayerType;
import com.brateren.pongladder.roundedimageview.RoundedImageView;
import com.brateren.pongladder.util.PicassoUtils;
import com.brateren.pongladder.util.StringUtils;
import com.brateren.pongladder.util.Utils;

import java.util.List;

/**
 * Desc: （锦标赛详情页）＞淘汰赛 8强以上轮次比赛适配器
 */
public class ChampionshipKnowoutAbove8RoundMatchAdapter extends BaseAdapter {

    private static String TAG = ChampionshipKnowoutAbove8RoundMatchAdapter.class
            .getSimpleName();

    /**
     * Backing list; null is allowed and shows as an empty list.
     */
    private List<ChampionshipMatch> mMatches;
    private LayoutInflater mInflator;
    private Context mContext;

    public ChampionshipKnowoutAbove8RoundMatchAdapter(
            Context context, List<ChampionshipMatch> matches) {
        this.mContext = context;
        this.mMatches = matches;
        this.mInflator = (LayoutInflater) this.mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Returns 0 for a null list, so no row is requested.
        return mMatches == null ? 0 : mMatches.size();
    }

    @Override
    public Object getItem(int position) {
        // Called only for positions below `getCount`, so the index is in range for a non-null
        // list.
        return mMatches.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change meaning after `updateList`.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;
        // A new row is inflated when none is recycled or when the recycled one lacks a holder tag,
        // which keeps the later cast valid.
        if (view == null || view.getTag() == null) {
            view = mInflator.inflate(
                    R.layout.item_championship_knockout_above8_round_match, null);
            holder = new ViewHolder();
            holder.rivPlayer1Avatar = (RoundedImageView) view
                    .findViewById(R.id.riv_avatar_player1);
            holder.tvPlayer1Nickname = (TextView) view
                    .findViewById(R.id.tv_nickname_player1);
            holder.tvPlayer1Number = (TextView) view
                    .findViewById(R.id.tv_number_player1);
            holder.rivPlayer2Avatar = (RoundedImageView) view
                    .findViewById(R.id.riv_avatar_player2);
            holder.tvPlayer2Nickname = (TextView) view
                    .findViewById(R.id.tv_nickname_player2);
            holder.tvPlayer2Number = (TextView) view
                    .findViewById(R.id.tv_number_player2);
            holder.tvGameResult = (TextView) view
                    .findViewById(R.id.tv_game_result);
            // The tag carries the holder so that reused rows skip the view lookups.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ChampionshipMatch match = (ChampionshipMatch) getItem(position);
        // The match needs at least two players, because the other slot is read with `get(1)`.
        ChampionshipMatchPlayer temPlayer = match.getPlayers().get(0);

        ChampionshipMatchPlayer player1;
        ChampionshipMatchPlayer player2;

        // 序号为奇数的选手放在上方
        if ((temPlayer.getIndex() % 2) != 0) {
            player1 = temPlayer;
            player2 = match.getPlayers().get(1);
        } else {
            player1 = match.getPlayers().get(1);
            player2 = temPlayer;
        }

        // Stands in for a blank nickname and for the score when either side is a bye.
        String placeHolder = "-";

        // Writes the score first, for example 2 and 0 give "2 : 0", so that either bye branch
        // below can replace it with "-".
        holder.tvGameResult.setText(player1.getWonGames() + " : " + player2
                .getWonGames());

        holder.tvPlayer1Number.setText(String.valueOf(player1.getIndex()));
        // A missing profile means the slot is a bye.
        if (player1.getPlayerProfile() != null) {

            // Restores visibility, which a recycled row may have set to `GONE` for a bye.
            holder.rivPlayer1Avatar.setVisibility(View.VISIBLE);

            String userName = placeHolder;
            // An empty nickname leaves "-" in place of the name.
            if (!StringUtils.isEmpty(player1.getPlayerProfile().getNickName())) {
                userName = player1.getPlayerProfile().getNickName();
            }

            holder.tvPlayer1Nickname.setText(userName);
            // Seeded players get `text_color4` and others white; setting a colour on every path
            // clears any colour left from a recycled row.
            if (player1.getPlayerType() == PlayerType.PLAYER_TYPES_SEEDED) {
                Utils.setTextColor(mContext, holder.tvPlayer1Nickname, R.color.text_color4);
            } else {
                Utils.setTextColor(mContext, holder.tvPlayer1Nickname, R.color.white);
            }
            // The avatar URL joins a fixed base URL with the profile's avatar path, and a tap
            // opens that profile.
            PicassoUtils.showHeadIconInView(mContext, holder.rivPlayer1Avatar,
                    "http://media.example/" + player1.getPlayerProfile().getAvatar(), false);
            holder.rivPlayer1Avatar.setOnClickListener(new HeadAvatarClickListener(mContext,
                    player1.getPlayerProfile()));
        } else {
            // The bye text is shown in white, and the hidden avatar leaves the slot empty.
            holder.tvPlayer1Nickname.setText(R.string.bye);
            Utils.setTextColor(mContext, holder.tvPlayer1Nickname, R.color.white);
            holder.rivPlayer1Avatar.setVisibility(View.GONE);

            holder.tvGameResult.setText(placeHolder);
        }

        // Same handling as player 1, applied to the lower slot.
        holder.tvPlayer2Number.setText(String.valueOf(player2.getIndex()));
        if (player2.getPlayerProfile() != null) {

            holder.rivPlayer2Avatar.setVisibility(View.VISIBLE);

            String userName = placeHolder;
            if (!StringUtils.isEmpty(player2.getPlayerProfile().getNickName())) {
                userName = player2.getPlayerProfile().getNickName
                        ();
            }

            holder.tvPlayer2Nickname.setText(userName);

            if (player2.getPlayerType() == PlayerType.PLAYER_TYPES_SEEDED) {
                Utils.setTextColor(mContext, holder.tvPlayer2Nickname, R.color.text_color4);
            } else {
                Utils.setTextColor(mContext, holder.tvPlayer2Nickname, R.color.white);
            }
            PicassoUtils.showHeadIconInView(mContext, holder.rivPlayer2Avatar,
                    "http://media.example/" + player2.getPlayerProfile().getAvatar(), false);
            holder.rivPlayer2Avatar.setOnClickListener(new HeadAvatarClickListener(mContext,
                    player2.getPlayerProfile()));
        } else {
            holder.tvPlayer2Nickname.setText(R.string.bye);
            Utils.setTextColor(mContext, holder.tvPlayer2Nickname, R.color.white);

            holder.rivPlayer2Avatar.setVisibility(View.GONE);

            holder.tvGameResult.setText(placeHolder);
        }
        return view;
    }

    /**
     * Replaces the list and triggers a redraw through `notifyDataSetChanged`.
     */
    public void updateList(List<ChampionshipMatch> matches) {
        this.mMatches = matches;
        notifyDataSetChanged();
    }

    /**
     * Caches the seven views that each row binds.
     */
    private class ViewHolder {
        private RoundedImageView rivPlayer1Avatar;
        private TextView tvPlayer1Nickname;
        private TextView tvPlayer1Number;
        private RoundedImageView rivPlayer2Avatar;
        private TextView tvPlayer2Nickname;
        private TextView tvPlayer2Number;
        private TextView tvGameResult;
    }
}
