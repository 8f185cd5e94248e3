/*
 * Shows discussion members in a grid and adds tiles at the end for adding members and, for
 * managers, removing them. initData appends these tiles to the list it is given, records how many
 * real members came before them, builds a fresh adapter and attaches the click handler. Item
 * clicks are turned into offsets after the real members, so only the added tiles open the add or
 * remove screens. Those screens receive the member ids and id of the discussion stored by
 * setDiscussion, so it must be set before a tile is tapped.
 */
package com.brateren.pongladder.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.chatroom.AddDiscussionMemberActivity;
import com.brateren.pongladder.activity.chatroom.RemoveDiscussionMemberActivity;
import com.brateren.pongladder.adapter.DiscussionMembersListAdapter;
import com.brateren.pongladder.common.Constants;
import com.brateren.pongladder.model.DiscussionGroupMember;
import com.brateren.pongladder.util.ActivityUtil;

import io.rong.imlib.model.Discussion;

import java.util.ArrayList;
import java.util.List;

public class DiscussionMembersView extends LinearLayout implements AdapterView.OnItemClickListener{
    /**
     * Looked up in onFinishInflate, once this view's XML inflation completes.
     */
    private GridViewForScrollView mGVFSVDiscussionMembers = null;

    private List<DiscussionGroupMember> mDiscussionGroupMemberList = null;
    private DiscussionMembersListAdapter mAdapter = null;

    /**
     * Number of real members, counted before the button tiles are appended; onItemClick uses it to
     * tell the tiles from members.
     */
    private int memberNum = 0;
    private Discussion mDiscussion = null;

    public DiscussionMembersView(Context context) {
        super(context);
        initUI(context);
    }

    public DiscussionMembersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    public DiscussionMembersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DiscussionMembersView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initUI(context);
    }

    private void initUI(Context context) {
        LayoutInflater _inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _inflater.inflate(R.layout.view_discussion_member, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mGVFSVDiscussionMembers = (GridViewForScrollView)findViewById(R.id.gvfsv_discussion_members);
    }

    /**
     * Changes the caller's list by appending the button tiles to it. Calling again with the same
     * list adds another set of tiles.
     */
    public void initData(List<DiscussionGroupMember > discussionGroupMemberList, Constants.Discussion.MemberType memberType){
        mDiscussionGroupMemberList = discussionGroupMemberList;

        //初始化适配器
        mAdapter = null;

        //显示“+”“-”按钮时需要加上对应的组员个数
        memberNum = discussionGroupMemberList.size();

        //根据不同用户展示不同的功能图标
        switch (memberType){
            // Manager roles get both an add and a remove tile, placed after the members in that
            // order. Each tile uses an icon and an empty name.
            case COMMON_MANAGER:
            case GROUP_ACT_CHATROOM_MANAGER:
            case CHAMPIONSHIP_CHATROOM_MANAGER:
                // 添加“+”按钮
                DiscussionGroupMember _btnAddMember = new DiscussionGroupMember();
                _btnAddMember.setDiscussionGroupUserHead(R.mipmap.icon_groupadd);
                _btnAddMember.setDiscussionGroupUserName("");
                mDiscussionGroupMemberList.add(_btnAddMember);
                // 添加“-”按钮
                DiscussionGroupMember _btnRemoveMember = new DiscussionGroupMember();
                _btnRemoveMember.setDiscussionGroupUserHead(R.mipmap.icon_groupdelete);
                _btnRemoveMember.setDiscussionGroupUserName("");
                mDiscussionGroupMemberList.add(_btnRemoveMember);
                break;
            // Member roles get only the add tile, and other types get no tiles.
            case COMMON_MEMBER:
            case GROUP_ACT_CHATROOM_MEMBER:
            case CHAMPIONSHIP_CHATROOM_MEMBER:
                // 添加“+”按钮
                DiscussionGroupMember _btnAddMember1 = new DiscussionGroupMember();
                _btnAddMember1.setDiscussionGroupUserHead(R.mipmap.icon_groupadd);
                _btnAddMember1.setDiscussionGroupUserName("");
                mDiscussionGroupMemberList.add(_btnAddMember1);
                break;
            default:
                break;
        }
        // The adapter was set to null above, so this builds a new adapter over the updated list
        // instead of notifying the old one.
        refreshList();
        initEvent();
    }

    public void setDiscussion(Discussion discussion) {
        mDiscussion = discussion;
    }

    /**
     * The first call creates the adapter and attaches it to the grid. Later calls only notify it,
     * so changes to the shared list show up.
     */
    public void refreshList() {
        if (mAdapter == null) {
            mAdapter = new DiscussionMembersListAdapter(getContext(), mDiscussionGroupMemberList);
            mGVFSVDiscussionMembers.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initEvent() {
        mGVFSVDiscussionMembers.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle _bundle = new Bundle();
        // Maps the first tile after the members to 1 and the second to 2. For example, with 5
        // members, positions 5 and 6 give 1 and 2, and member positions 0 to 4 give 0 or less,
        // which do nothing.
        switch (position - memberNum + 1) {
            case 1:
                // getMemberIdList is cast to ArrayList, so it must return one. mDiscussion must
                // also be set by setDiscussion before this tap.
                _bundle.putStringArrayList("discussionUserIds", (ArrayList<String>) mDiscussion.getMemberIdList());
                _bundle.putString("discussionId", mDiscussion.getId());
                ActivityUtil.next((Activity) getContext(), AddDiscussionMemberActivity.class, _bundle);
                break;
            case 2:
                // The removal screen receives the same keys as the add screen.
                _bundle.putStringArrayList("discussionUserIds", (ArrayList<String>) mDiscussion.getMemberIdList());
                _bundle.putString("discussionId", mDiscussion.getId());
                ActivityUtil.next((Activity) getContext(), RemoveDiscussionMemberActivity.class, _bundle);
                break;
            default:
                break;
        }
    }
}
