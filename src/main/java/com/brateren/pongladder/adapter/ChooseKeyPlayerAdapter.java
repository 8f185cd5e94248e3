/*
 * Shows numbered key-player slots, each with a 1-based position label, avatar, nickname, and clear
 * and delete icons. Clear and delete clicks first check network access. With a network they show
 * the progress dialog and pass the row index to the ChooseKeyPlayerListener; without one they
 * toast a network error. updateListView swaps in a new list and redraws. The progress callback and
 * listener have to be set before any icon is clicked.
 */
package com.brateren.pongladder.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.listener.ChooseKeyPlayerListener;
import com.brateren.pongladder.listener.ProgressDialogCallback;
import com.brateren.pongladder.model.ChooseKeyPlayer;
import com.brateren.pongladder.roundedimageview.RoundedImageView;
import com.brateren.pongladder.util.CommonUtils;
import com.brateren.pongladder.util.PicassoUtils;
import com.brateren.pongladder.util.ToastRemind;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ChooseKeyPlayerAdapter extends android.widget.BaseAdapter {

    private Context mContext;
    private ProgressDialogCallback mProgressCallback = null;
    private ChooseKeyPlayerListener mChooseKeyPlayerListener = null;
    private List<ChooseKeyPlayer> mChooseKeyPlayerLists = null;

    public void setProgressCallback(ProgressDialogCallback progressCallback) {
        mProgressCallback = progressCallback;
    }

    public void setChooseKeyPlayerListener(ChooseKeyPlayerListener ChooseKeyPlayerListener) {
        this.mChooseKeyPlayerListener = ChooseKeyPlayerListener;
    }

    /**
     * Replaces the list reference wholesale and triggers a redraw; passing null shows zero rows.
     */
    public void updateListView(List<ChooseKeyPlayer> mChooseKeyPlayerLists) {
        this.mChooseKeyPlayerLists = mChooseKeyPlayerLists;
        notifyDataSetChanged();
    }

    public ChooseKeyPlayerAdapter(Context context, List<ChooseKeyPlayer> chooseKeyPlayerLists) {
        mContext = context;
        mChooseKeyPlayerLists = chooseKeyPlayerLists;

    }

    @Override
    public int getCount() {
        return mChooseKeyPlayerLists == null ? 0 : mChooseKeyPlayerLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mChooseKeyPlayerLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHodler = null;
        // Unlike the other adapters here, any non-null recycled view is reused, and its tag is
        // assumed to be this ViewHolder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_choose_key_player, null);
            mViewHodler = new ViewHolder();
            mViewHodler.tvKeyPosition = (TextView) convertView.findViewById(R.id.tv_key_position);
            mViewHodler.riUserHead = (RoundedImageView) convertView.findViewById(R.id.ri_user_head);
            mViewHodler.tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
            mViewHodler.ivKeyClear = (ImageView) convertView.findViewById(R.id.iv_choose_key_player_clear);
            mViewHodler.ivKeyDelete = (ImageView) convertView.findViewById(R.id.iv_choose_key_player_delete);
            convertView.setTag(mViewHodler);

        } else {
            mViewHodler = (ViewHolder) convertView.getTag();
        }

        ChooseKeyPlayer chooseKeyPlayer = mChooseKeyPlayerLists.get(position);
        // The label is the position string, a space and the 1-based index, so row 0 reads as the
        // label followed by " 1".
        mViewHodler.tvKeyPosition.setText(mContext.getString(R.string.add_key_player_position) + " " + (position + 1));
        mViewHodler.tvUserName.setText(chooseKeyPlayer.getUserNickName());

        // no avatar set: show the default one
        if (TextUtils.isEmpty(chooseKeyPlayer.getUserHead()) || "null".equalsIgnoreCase(chooseKeyPlayer.getUserHead())) {
            Picasso.with(mContext.getApplicationContext()).load("http://images.example/default_avatar.png").into(mViewHodler.riUserHead);

        } else {
            PicassoUtils.showHeadIconInView(mContext.getApplicationContext(), mViewHodler.riUserHead, "http://images.example/" + chooseKeyPlayer.getUserHead(), false);
        }

        // The clear icon shows only when the slot has a nickname, so an empty slot offers delete
        // alone.
        if (TextUtils.isEmpty(chooseKeyPlayer.getUserNickName())) {
            mViewHodler.ivKeyClear.setVisibility(View.GONE);

        } else {
            mViewHodler.ivKeyClear.setVisibility(View.VISIBLE);
        }

        // Both listeners are rebound on every bind so a recycled row reports its current index.
        mViewHodler.ivKeyClear.setOnClickListener(new ClearOnClickListener(position));
        mViewHodler.ivKeyDelete.setOnClickListener(new DeleteOnClickListener(position));

        return convertView;
    }

    private class ViewHolder {
        TextView tvKeyPosition;
        RoundedImageView riUserHead;
        TextView tvUserName;
        ImageView ivKeyClear;
        ImageView ivKeyDelete;
    }


    /**
     * Carries the row index to deleteKeyPlayer; hiding the progress dialog afterward is left to
     * whoever handles the listener.
     */
    private class DeleteOnClickListener implements View.OnClickListener {
        private int mPosition = 0;

        public DeleteOnClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // Without a network, neither the progress dialog nor the listener is touched; only a
            // toast appears.
            if (CommonUtils.isNetworkAvailable(mContext)) {
                mProgressCallback.showDialog();
                mChooseKeyPlayerListener.deleteKeyPlayer(mPosition);
            } else {
                ToastRemind.toast(mContext, R.string.network_error);

            }
        }
    }

    /**
     * Carries the row index to clearContent; it is only reachable when the slot has a nickname,
     * since the icon is hidden otherwise.
     */
    private class ClearOnClickListener implements View.OnClickListener {

        private int mPosition = 0;

        public ClearOnClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // Same network gate as delete: offline clicks only show the network error toast.
            if (CommonUtils.isNetworkAvailable(mContext)) {
                mProgressCallback.showDialog();
                mChooseKeyPlayerListener.clearContent(mPosition);
            } else {
                ToastRemind.toast(mContext, R.string.network_error);

            }
        }
    }

}
