// Stand-in for the RongCloud IM SDK: a small in-process replacement used by this project's build.
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.Locale;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

/**
 * The chat screen of one conversation, built in code: the messages (sender's avatar and name, then the content as a
 * line of text) and an input bar with the conversation type's extension buttons, a text field and Send. The
 * conversation comes from setUri or the hosting activity's rong://<pkg>/conversation/<type>?targetId= data.
 */
public class ConversationFragment extends Fragment implements Runnable {

    private Conversation.ConversationType mType;
    private String mTargetId;
    private ScrollView mScroll;
    private LinearLayout mList;
    private InputProvider.ExtendProvider mPendingProvider;

    public void setUri(Uri uri) {
        mType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        mTargetId = uri.getQueryParameter("targetId");
        if (mList != null) {
            run();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        Uri uri = getActivity().getIntent().getData();
        if (mType == null && uri != null) {
            setUri(uri);
        }
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        mScroll = new ScrollView(context);
        mList = new LinearLayout(context);
        mList.setOrientation(LinearLayout.VERTICAL);
        mScroll.addView(mList);
        root.addView(mScroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(context);
        if (mType != null) {
            // Extension providers appear as plain titled buttons, and the bar has no voice or
            // emoji input, unlike the real input bar.
            for (final InputProvider.ExtendProvider provider : RongIM.getInputExtensionProviders(mType)) {
                Button button = new Button(context);
                button.setText(provider.getTitle());
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPendingProvider = provider;
                        provider.onPluginClick(ConversationFragment.this);
                    }
                });
                bar.addView(button);
            }
        }
        final EditText input = new EditText(context);
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (text.length() > 0) {
                    sendMessage(TextMessage.obtain(text));
                    input.setText("");
                }
            }
        });
        bar.addView(send);
        root.addView(bar);
        return root;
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPendingProvider != null) {
            mPendingProvider.onActivityResult(this, resultCode, data);
            mPendingProvider = null;
        }
    }

    /** Sends content in this conversation as the connected user. */
    public void sendMessage(MessageContent content) {
        RongIM.getInstance().getRongIMClient().sendMessage(mType, mTargetId, content, new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message message) {
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // A failed send only shows a toast here; the real fragment keeps the message in
                // the list with a failed mark.
                Toast.makeText(RongContext.getInstance(), errorCode.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Shows the messages again and marks them read. */
    @Override
    public void run() {
        if (mType == null || mList == null || getActivity() == null) {
            return;
        }
        RongIMClientWrapper client = RongIM.getInstance().getRongIMClient();
        client.clearMessagesUnreadStatus(mType, mTargetId);
        mList.removeAllViews();
        // Every stored message is loaded and drawn at once, each as plain text from String.valueOf
        // of its content, unlike the real fragment, which pages history in and draws each content
        // type with its own template.
        for (final Message message : client.getLatestMessages(mType, mTargetId, Integer.MAX_VALUE)) {
            UserInfo found = RongIM.findUserInfo(message.getSenderUserId(), true);
            final UserInfo sender = found != null ? found : new UserInfo(message.getSenderUserId(), null, null);
            LinearLayout head = new LinearLayout(getActivity());
            ImageView avatar = new ImageView(getActivity());
            if (sender.getPortraitUri() != null) {
                Picasso.with(getActivity()).load(sender.getPortraitUri()).into(avatar);
            }
            head.addView(avatar, new LinearLayout.LayoutParams(48, 48));
            TextView name = new TextView(getActivity());
            name.setText(sender.getName() != null ? sender.getName() : sender.getUserId());
            head.addView(name);
            head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (RongIM.getConversationBehaviorListener() != null) {
                        RongIM.getConversationBehaviorListener().onUserPortraitClick(getActivity(), mType, sender);
                    }
                }
            });
            TextView content = new TextView(getActivity());
            content.setText(String.valueOf(message.getContent()));
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (RongIM.getConversationBehaviorListener() != null) {
                        RongIM.getConversationBehaviorListener().onMessageClick(getActivity(), v, message);
                    }
                }
            });
            mList.addView(head);
            mList.addView(content);
        }
        mScroll.post(new Runnable() {
            @Override
            public void run() {
                mScroll.fullScroll(View.FOCUS_DOWN);
            }
        });
    }
}
