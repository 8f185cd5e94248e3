/*
 * Sends this device's id and its push registration id to the server's profile init endpoint,
 * authenticated with the stored auth token. The two-argument overload routes the response through
 * CallbackDefault to mHandler with SIGNAL_DEVICE_INIT. The handler then passes msg.arg1 to
 * handleMessageInitDeviece as a code that is checked with HttpUtils.isSuccued.
 */
package com.brateren.pongladder.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brateren.pongladder.listener.CallbackDefault;
import com.mob.tools.utils.DeviceHelper;
import com.squareup.okhttp.Callback;

import java.util.HashMap;

public class DeviceInitUtils {

    private static final int SIGNAL_DEVICE_INIT = 0;

    @SuppressLint("HandlerLeak")
    private static final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case SIGNAL_DEVICE_INIT:
                    handleMessageInitDeviece(msg.arg1);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 请求初始化设备
     *
     * @param context
     * @param registionId
     */
    public static void requestDeviceInit(Context context, String registionId) {
        requestDeviceInit(context, registionId,
                new CallbackDefault(SIGNAL_DEVICE_INIT, mHandler));
    }

    /**
     * 请求初始化设备
     *
     * @param context
     * @param registionId
     * @param callback
     */
    public static void requestDeviceInit(Context context, String registionId,
                                          Callback callback) {
        String _authToken = PreferencesUtils.getString(context, "auth_token");
        HashMap<String, Object> _params = new HashMap<String, Object>();
        _params.put("device_id", DeviceHelper.getInstance(context).getDeviceId());// 设备ID
        _params.put("device_type", "");// 设备类型
        _params.put("app_ver", "");// APP版本号
        _params.put("sys_info", "");// 系统信息
        _params.put("jpush_reg_id", registionId);// jpushRegId

        // The parameter map is converted to JSON for the request body, and the given callback
        // receives the response.
        OkHttpUtil.postJsonWithToken(_authToken, "https://service.example/api/v1/user/profile/init", HttpUtils.hashMapToJson(_params), callback);
    }

    private static void handleMessageInitDeviece(int code) {
        if (!HttpUtils.isSuccued(code)) {
        }
    }

}
