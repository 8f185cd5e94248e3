/*
 * Reads incoming SMS broadcasts and hands each decoded message to SMSSDK, which reports any
 * verification code through the listener passed to the constructor. Only the SMS_RECEIVED action
 * is processed.
 */
package com.brateren.pongladder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import cn.smssdk.SMSSDK;

public class ReceiverSmsVerification extends BroadcastReceiver {
    private static final String ACTION_SMS_RECEIVER = "android.provider.Telephony.SMS_RECEIVED";

    private SMSSDK.VerifyCodeReadListener mVerifyCodeReadListener = null;

    public ReceiverSmsVerification(SMSSDK.VerifyCodeReadListener mVerifyCodeReadListener){
        this.mVerifyCodeReadListener = mVerifyCodeReadListener;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case ACTION_SMS_RECEIVER:
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // "pdus" holds one raw PDU per message part, and each one is decoded on its
                    // own.
                    Object[] pdus = (Object[])bundle.get("pdus");
                    assert pdus != null;
                    SmsMessage[] sms = new SmsMessage[pdus.length];
                    for (int i=0; i<sms.length; i++) {
                        sms[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
                    }
                    // Parts that decode to null are skipped; every other part goes to SMSSDK with
                    // the same listener.
                    for (SmsMessage msg:sms) {
                        if (msg != null) {
                            SMSSDK.readVerificationCode(
                                    msg,mVerifyCodeReadListener);
                        }
                    }
                }
                break;
        }
    }
}
