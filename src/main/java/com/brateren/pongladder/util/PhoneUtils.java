/*
 * Reads the operator code of the current network or SIM, and checks mobile numbers against a regex
 * chosen by country calling code. Only codes 86 and 65 are supported, and any other code makes a
 * number invalid.
 */
package com.brateren.pongladder.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneUtils {
    public static String getMCC(Context context){
        TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // `getNetworkOperator` gives the registered network's country and network code digits
        // together. If it is empty, the SIM's operator is used, and that may also be empty.
        String  simOperator = mTelephonyManager.getNetworkOperator();
        if(TextUtils.isEmpty(simOperator)){
            simOperator = mTelephonyManager.getSimOperator();
        }
        return simOperator;
    }

    public static boolean isLegalPhoneNum(String phoneNum, String countryCode) {
        boolean isValid = false;
        // A leading plus is removed, so "+86" and "86" are handled the same.
        if (countryCode.startsWith("+")) {
            countryCode = countryCode.substring(1);
        }
        if (!TextUtils.isEmpty(phoneNum)) {
            // A number is false for an empty value or for any code besides 86 and 65.
            if (countryCode.equals("86")) {
                isValid = isLegalPhoneNumCN(phoneNum);
            }
            else if (countryCode.equals("65")) {
                isValid = isLegalPhoneNumSP(phoneNum);
            }
        }
        return isValid;
    }

    public static boolean isLegalPhoneNumCN(String phoneNum) {
        // Matches 11 digits that start with 1, then one of the listed prefix pairs, then 8 more
        // digits. For example, "13812345678" matches, but spaces or a country prefix make it fail.
        String MOBILE = "^1(3[0-9]|4[5|7]|5[0-35-9]|7[6-8]|8[0-9])\\d{8}$";
        Pattern pattern = Pattern.compile(MOBILE);
        Matcher matcher = pattern.matcher(phoneNum);
        return matcher.matches();
    }

    /**
     * 新加坡手机号的正则表达式
     * @param phoneNum
     * @return
     */
    public static boolean isLegalPhoneNumSP(String phoneNum) {
        // Matches exactly 8 digits that begin with 8 or 9. For example, "91234567" passes and
        // "61234567" fails.
        String MOBILE = "^((8)|(9))\\d{7}$";
        Pattern pattern = Pattern.compile(MOBILE);
        Matcher matcher = pattern.matcher(phoneNum);
        return matcher.matches();
    }
}
