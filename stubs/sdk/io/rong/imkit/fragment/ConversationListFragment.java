// Stand-in for the RongCloud IM SDK: a small in-process replacement used by this project's build.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imlib.model.Conversation;

/**
 * The connected user's conversations, built in code, latest first: title, unread count and last message; a tap
 * opens the conversation. setUri's rong://<pkg>/conversationlist query names the types shown (all when unset).
 */
public class ConversationListFragment extends Fragment implements Runnable {

    private final List<Conversation.ConversationType> mTypes = new ArrayList<>();
    private LinearLayout mList;

    /**
     * Any value given for a type's query parameter shows that type here. The real SDK reads "true"
     * or "false" as whether that type's conversations are folded into one aggregated row, which
     * this stub never does.
     */
    public void setUri(Uri uri) {
        mTypes.clear();
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            if (uri.getQueryParameter(type.getName()) != null) {
                mTypes.add(type);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getActivity());
        mList = new LinearLayout(getActivity());
        mList.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(mList);
        return scroll;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIMClientWrapper.addWatcher(this);
        run();
    }

    @Override
    public void onPause() {
        super.onPause();
        RongIMClientWrapper.removeWatcher(this);
    }

    /** Shows the list again. */
    @Override
    public void run() {
        if (mList == null || getActivity() == null) {
            return;
        }
        mList.removeAllViews();
        for (final Conversation conversation : RongIM.getInstance().getRongIMClient().getConversationList()) {
            if (!mTypes.isEmpty() && !mTypes.contains(conversation.getConversationType())) {
                continue;
            }
            TextView row = new TextView(getActivity());
            int unread = conversation.getUnreadMessageCount();
            row.setText(conversation.getConversationTitle() + (unread > 0 ? " (" + unread + ")" : "")
                    + "\n" + conversation.getLatestMessage());
            row.setPadding(16, 16, 16, 16);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every type but PRIVATE opens as a discussion chat here.
                    if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
                        RongIM.getInstance().startPrivateChat(getActivity(), conversation.getTargetId(), conversation.getConversationTitle());
                    } else {
                        RongIM.getInstance().startDiscussionChat(getActivity(), conversation.getTargetId(), conversation.getConversationTitle());
                    }
                }
            });
            mList.addView(row);
        }
    }
}
