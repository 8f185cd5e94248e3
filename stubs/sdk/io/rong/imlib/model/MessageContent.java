// Stand-in for the RongCloud IM SDK: a small in-process replacement used by this project's build.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of all message contents. toString() is the line the conversation screen shows. Subclasses that travel
 * in intents (LocationMessage) write their fields and have a CREATOR; the others write nothing.
 */
public abstract class MessageContent implements Parcelable {

    /**
     * The SDK's MessageContent also declares encode(), which this stub lacks.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
