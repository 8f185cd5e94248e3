// Stand-in for the RongCloud IM SDK: a small in-process replacement used by this project's build.
package io.rong.imlib;

import io.rong.imlib.model.Message;
import io.rong.notification.PushNotificationMessage;

/**
 * Callback and listener types of the IM client. The working client is io.rong.imkit.RongIMClientWrapper.
 */
public class RongIMClient {

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    /** onSuccess gets the connected user id. */
    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    /** onSuccess gets the new discussion id. */
    public abstract static class CreateDiscussionCallback extends ResultCallback<String> {
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface OnReceivePushMessageListener {
        boolean onReceivePushMessage(PushNotificationMessage pushNotificationMessage);
    }

    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus connectionStatus);

        /**
         * The SDK also has states such as CONNECTING and NETWORK_UNAVAILABLE, which this stub
         * lacks.
         */
        enum ConnectionStatus {
            CONNECTED, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT, TOKEN_INCORRECT
        }
    }

    /**
     * Only three codes exist in this stub; the SDK's ErrorCode defines many more.
     */
    public enum ErrorCode {
        IPC_DISCONNECT(-2, "not connected"),
        NOT_IN_DISCUSSION(21406, "not in discussion"),
        PARAMETER_ERROR(33003, "parameter error");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }
}
