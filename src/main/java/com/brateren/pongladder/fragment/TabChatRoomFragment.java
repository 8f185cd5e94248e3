/*
 * Hosts the Rong conversation list inside the chat tab, plus an add menu for starting chats. The
 * list is built only by enterFragment; if that call comes before the view exists or the fragment
 * is attached, isEnterPending records it and initData replays it. The add icon opens a popup whose
 * two entries route through onClick like the icon itself, and each entry closes the popup before
 * starting its activity.
 */
package com.brateren.pongladder.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.chatroom.AddNewUserActivity;
import com.brateren.pongladder.activity.chatroom.CreateChatRoomActivity;
import com.brateren.pongladder.base.BaseFragment;
import com.brateren.pongladder.util.ActivityUtil;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

/**
 * Chat tab: the Rong conversation list (private chats and discussions, with last message and
 * unread counts), plus a "+" menu to create a chat room or add a new friend.
 */
public class TabChatRoomFragment extends BaseFragment implements View.OnClickListener {

    private ImageView mIvRightAdd = null;
    private PopupWindow mPopAdd = null;
    /**
     * Set when enterFragment is called before the view exists; initData then shows the list.
     */
    private boolean isEnterPending = false;

    @Override
    public void setContent() {
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_tab_chat_room, null);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        setCenterTitle(getString(R.string.chat_room));
        mIvRightAdd = (ImageView) mView.findViewById(R.id.iv_right);
        mIvRightAdd.setImageResource(R.mipmap.icon_groupadd);
        mIvRightAdd.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        // Replays a call to enterFragment that arrived too early; otherwise nothing is loaded
        // here.
        if (isEnterPending) {
            enterFragment();
        }
    }

    @Override
    public void initEvent() {
        mIvRightAdd.setOnClickListener(this);
    }

    /**
     * Shows the conversation list. HomeActivity calls it once Rong has connected, and when a rong://
     * intent arrives.
     */
    public void enterFragment() {
        // Both checks are needed: without a view there is no container, and without attachment
        // getActivity and getChildFragmentManager cannot be used.
        if (mView == null || !isAdded()) {
            isEnterPending = true;
            return;
        }
        // Cleared before building so a later initData does not build the list a second time.
        isEnterPending = false;
        ConversationListFragment _fragment = new ConversationListFragment();
        // "false" lists every conversation of that type on its own row instead of aggregating them.
        Uri _uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")
                .build();
        _fragment.setUri(_uri);
        // replace drops any earlier list, so repeated calls leave one fresh list; allowing state
        // loss lets this run even after the activity has saved its state, where a plain commit
        // would throw.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_conversation_list, _fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // The icon and both popup entries share this listener, told apart by view id.
        switch (v.getId()) {
            case R.id.iv_right:
                showPopAdd(v);
                break;
            case R.id.tv_create_chat_room:
                // Popup entries exist only once showPopAdd has built mPopAdd, so it is set
                // whenever these cases run.
                mPopAdd.dismiss();
                ActivityUtil.next(getActivity(), CreateChatRoomActivity.class);
                break;
            case R.id.tv_add_new_user:
                mPopAdd.dismiss();
                ActivityUtil.next(getActivity(), AddNewUserActivity.class);
                break;
            default:
                break;
        }
    }

    private void showPopAdd(View anchor) {
        // Built once and reused; the empty background lets outside touches and back dismiss it.
        if (mPopAdd == null) {
            View _view = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_chat_room_add, null);
            _view.findViewById(R.id.tv_create_chat_room).setOnClickListener(this);
            _view.findViewById(R.id.tv_add_new_user).setOnClickListener(this);
            // The final true makes the popup focusable so it takes key events such as back.
            mPopAdd = new PopupWindow(_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopAdd.setOutsideTouchable(true);
            mPopAdd.setBackgroundDrawable(new BitmapDrawable());
        }
        // Opens below the add icon each time, reusing the same content view.
        mPopAdd.showAsDropDown(anchor);
    }
}
