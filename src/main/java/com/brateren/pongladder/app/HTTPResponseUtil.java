/*
 * Shows one token-error dialog when the server answers 401 and, once the user taps it, logs out
 * through MQAppUtil. The single lazily created instance keeps the Context given to init, so init
 * must run before handleCode401, which reads the dialog text from that Context.
 */
package com.brateren.pongladder.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.brateren.pongladder.R;
import com.brateren.pongladder.util.MQViewUtil;

public class HTTPResponseUtil {

    private static HTTPResponseUtil mInstance;
    private Context mContext;
    private Dialog mDialog = null;

    private HTTPResponseUtil(){
    }

    public static HTTPResponseUtil getInstance(){
        if(mInstance==null){
            synchronized (HTTPResponseUtil.class){
                if(mInstance==null)
                    mInstance = new HTTPResponseUtil();
            }
        }

        return mInstance;
    }

    public void init(Context mContext){
        this.mContext = mContext;
    }

    public void handleCode401(){
        final Activity _activity = ActivityManagers.getAppManager().currentActivity();

        // mDialog stays set while the dialog is up, so repeated 401 responses do not stack
        // dialogs. The click handler clears it so a later 401 can show the dialog again.
        if(mDialog==null){
            mDialog = MQViewUtil.showActionNeededDialogWithContentListener(_activity,
                    mContext.getString(R.string.text_token_incorrect),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialog = null;
                            MQAppUtil.logoutAndGotoLoginActivity(_activity);
                        }
                    });
        }

    }
}
