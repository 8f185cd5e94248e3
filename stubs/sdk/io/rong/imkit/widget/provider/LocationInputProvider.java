// Stand-in for the RongCloud IM SDK: a small in-process replacement used by this project's build.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.message.LocationMessage;

/** Asks the registered RongIM.LocationProvider for a place and sends it. */
public class LocationInputProvider extends InputProvider.ExtendProvider {

    public LocationInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public String getTitle() {
        return "Location";
    }

    @Override
    public void onPluginClick(final ConversationFragment fragment) {
        if (RongIM.getLocationProvider() == null) {
            return;
        }
        RongIM.getLocationProvider().onStartLocation(fragment.getActivity(), new RongIM.LocationProvider.LocationCallback() {
            @Override
            public void onSuccess(LocationMessage message) {
                fragment.sendMessage(message);
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }
}
