// Stand-in for the RongCloud IM SDK: a small in-process replacement used by this project's build.
package io.rong.imkit.widget.provider;

import android.content.Intent;

import io.rong.imkit.RongContext;
import io.rong.imkit.fragment.ConversationFragment;

public abstract class InputProvider {

    /** An extra button of the conversation screen's input bar. */
    public abstract static class ExtendProvider extends InputProvider {

        public ExtendProvider(RongContext context) {
        }

        public abstract String getTitle();

        public abstract void onPluginClick(ConversationFragment fragment);

        /** The result of an activity the provider started from the fragment. */
        public void onActivityResult(ConversationFragment fragment, int resultCode, Intent data) {
        }
    }
}
