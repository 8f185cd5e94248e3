/*
 * Renders each knockout match as a list row that shows a winner section, both players with their
 * index numbers and the game score. The constructor stores the context and the match list, and
 * `getCount` and `getItem` read that list. `getView` reuses rows through a `ViewHolder` stored in
 * the view tag. It puts the odd-indexed player on top and picks the winner as the player whose
 * state is 2. A player with no profile is shown as a bye. `updateList` replaces the list and asks
 * the host list to redraw.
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
 * Desc: （锦标赛详情页）＞淘汰赛 8进4到半决赛比赛适配器
 */
public class ChampionshipKnowout8ToSemiFinalRoundMatchAdapter extends BaseAdapter {

    private static String TAG = ChampionshipKnowoutAbove8RoundMatchAdapter.class
            .getSimpleName();

    /**
     * Backing list for the rows; it may be null, and `updateList` replaces the whole list.
     */
    private List<ChampionshipMatch> mMatches;
    private LayoutInflater mInflator;
    private Context mContext;

    public ChampionshipKnowout8ToSemiFinalRoundMatchAdapter(
            Context context, List<ChampionshipMatch> matches) {
        this.mContext = context;
        this.mMatches = matches;
        this.mInflator = (LayoutInflater) this.mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the host list shows no rows instead of failing.
        return mMatches == null ? 0 : mMatches.size();
    }

    @Override
    public Object getItem(int position) {
        // The host list asks only for positions below `getCount`, so the index is in range
        // whenever the list is non-null.
        return mMatches.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across `updateList`.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;
        // A fresh row is built when none is recycled or when the recycled view carries no holder
        // tag, so the cast in the else branch always finds a `ViewHolder`.
        if (view == null || view.getTag() == null) {
            // With a null root, the layout-parameter attributes on the item layout's root are not
            // applied from a parent.
            view = mInflator.inflate(
                    R.layout.item_championship_knockout_8tosemi_round_match,
                    null);
            holder = new ViewHolder();
            holder.rivWinnerAvatar = (RoundedImageView) view.findViewById(R.id.riv_winner_avatar);
            holder.tvWinnerNickname = (TextView) view.findViewById(R.id.tv_winner_nickname);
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
            // Caching the holder in the tag lets recycled rows skip every `findViewById` lookup.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ChampionshipMatch match = (ChampionshipMatch) getItem(position);
        // Each match must hold at least two players, since index 1 is also read below.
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

        // Shown for a missing winner, for a blank nickname and in place of the score when either
        // side is a bye.
        String placeHolder = "-";

        // 状态为 2 的选手为胜者
        ChampionshipMatchPlayer win = null;
        // Player 1 is checked first, so if both have state 2 player 1 is shown as winner; if
        // neither has it, `win` stays null.
        if (player1.getState() == 2) {
            win = player1;
        } else {
            if (player2!= null && player2.getState() == 2) {
                win = player2;
            }
        }

        // With a winner, the avatar is loaded from a fixed base URL plus the profile's avatar
        // path, and tapping it opens that player's profile through `HeadAvatarClickListener`.
        if (win!= null) {
            PicassoUtils.showHeadIconInView(mContext, holder.rivWinnerAvatar,
                    "http://media.example/" + win.getPlayerProfile().getAvatar(), false);
            holder.tvWinnerNickname.setText(win.getPlayerProfile().getNickName());
            holder.rivWinnerAvatar.setOnClickListener(new HeadAvatarClickListener(mContext, win
                    .getPlayerProfile()));
        } else {
            // Without a winner, the nickname becomes "-" and the avatar falls back to the default
            // image.
            holder.tvWinnerNickname.setText(placeHolder);
            holder.rivWinnerAvatar.setImageResource(R.mipmap.default_avatar);
        }

        // Builds the score as "wins : wins", for example 3 and 1 give "3 : 1". It is set before
        // the player blocks so that a bye branch below can overwrite it with "-".
        holder.tvGameResult.setText(player1.getWonGames() + " : " + (player2 != null ? player2
                .getWonGames() : 0));

        holder.tvPlayer1Number.setText(String.valueOf(player1.getIndex()));
        // A null profile marks a bye slot: the row shows the bye text, hides the avatar and
        // replaces the score.
        if (player1.getPlayerProfile() != null) {

            // The avatar is made visible again because a recycled row may have hidden it for an
            // earlier bye.
            holder.rivPlayer1Avatar.setVisibility(View.VISIBLE);

            String userName = placeHolder;
            if (!StringUtils.isEmpty(player1.getPlayerProfile().getNickName())) {
                userName = player1.getPlayerProfile().getNickName();
            }

            String elo = "";
            if (!StringUtils.isEmpty(player1.getPlayerProfile().getElo() + "")) {
                elo = player1.getPlayerProfile().getElo() + "";
            }

            holder.tvPlayer1Nickname.setText(userName);
            // Seeded players get `text_color4` and all others get white. The colour is set on both
            // branches so that a recycled row never keeps an earlier colour.
            if (player1.getPlayerType() == PlayerType.PLAYER_TYPES_SEEDED) {
                Utils.setTextColor(mContext, holder.tvPlayer1Nickname, R.color.text_color4);
            } else {
                Utils.setTextColor(mContext, holder.tvPlayer1Nickname, R.color.white);
            }
            PicassoUtils.showHeadIconInView(mContext, holder.rivPlayer1Avatar,
                    "http://media.example/" + player1.getPlayerProfile().getAvatar(), false);
            holder.rivPlayer1Avatar.setOnClickListener(new HeadAvatarClickListener(mContext,
                    player1.getPlayerProfile()));
        } else {
            holder.tvPlayer1Nickname.setText(R.string.bye);
            Utils.setTextColor(mContext, holder.tvPlayer1Nickname, R.color.white);
            holder.rivPlayer1Avatar.setVisibility(View.GONE);

            holder.tvGameResult.setText(placeHolder);
        }

        // Mirrors the player 1 block for the lower slot, with the same seeded colouring, bye
        // handling and score override.
        holder.tvPlayer2Number.setText(String.valueOf(player2.getIndex()));
        if (player2.getPlayerProfile() != null) {

            holder.rivPlayer2Avatar.setVisibility(View.VISIBLE);

            String userName = placeHolder;
            if (!StringUtils.isEmpty(player2.getPlayerProfile().getNickName())) {
                userName = player2.getPlayerProfile().getNickName
                        ();
            }

            String elo = "";
            if (!StringUtils.isEmpty(player2.getPlayerProfile().getElo() + "")) {
                elo = player2.getPlayerProfile().getElo() + "";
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
     * Swaps in a new list, which may be null, and `notifyDataSetChanged` makes the host list call
     * `getCount` and `getView` again.
     */
    public void updateList(List<ChampionshipMatch> matches) {
        this.mMatches = matches;
        notifyDataSetChanged();
    }

    /**
     * Holds the row's nine views so that binding needs no lookups after the first inflate.
     */
    private class ViewHolder {
        private RoundedImageView rivWinnerAvatar;
        private TextView tvWinnerNickname;
        private RoundedImageView rivPlayer1Avatar;
        private TextView tvPlayer1Nickname;
        private TextView tvPlayer1Number;
        private RoundedImageView rivPlayer2Avatar;
        private TextView tvPlayer2Nickname;
        private TextView tvPlayer2Number;
        private TextView tvGameResult;
    }
}
