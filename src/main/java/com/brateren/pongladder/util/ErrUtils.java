/*
 * Validates registration and login form fields. Each check returns a new ErrBean whose isValid
 * flag, ErrType code and string resource id tell the screen whether to show an error and which
 * one.
 */
package com.brateren.pongladder.util;

import android.text.TextUtils;

import com.brateren.pongladder.R;

/**
 * 注册登陆页面
 */

public class ErrUtils {

    /**
     * 验证密码是否合格
     * @param password
     * @return
     */
    public static ErrBean judgePassword(String password){
        ErrBean _errBean = new ErrBean();

        // Lengths of 6 to 12 inclusive pass, so 5 characters fail and 12 pass; the password must
        // not be null.
        if(password.length() >= 6 && password.length() <= 12){
            _errBean.errType = ErrType.NORMAL;
            _errBean.isValid = true;
        }else {
            _errBean.errType = ErrType.PASSWORD_INVALID;
            _errBean.errMsgId = R.string.validate_error_msg_password_length;
            _errBean.isValid = false;
        }

        return _errBean;
    }

    /**
     * 验证确认密码是否合格
     * @param password
     * @param confirmPassword
     * @return
     */
    public static ErrBean judgeConfirmPassword(String password, String confirmPassword){
        ErrBean _errBean = new ErrBean();

        // Calls equals on confirmPassword, so it must not be null; a null password with any
        // confirmation counts as a mismatch.
        if(!confirmPassword.equals(password)){
            _errBean.errType = ErrType.CONFIRM_PASSWORD_NOT_MATCH;
            _errBean.isValid = false;
            _errBean.errMsgId = R.string.validate_error_msg_password_not_match;
        }else {
            _errBean.errType = ErrType.NORMAL;
            _errBean.isValid = true;
        }

        return _errBean;
    }

    /**
     * 验证昵称是否为空
     * @param nickname
     * @return
     */
    public static ErrBean judgeNickname(String nickname){
        ErrBean _errBean = new ErrBean();
        // TextUtils.isEmpty treats null and an empty string alike.
        if(TextUtils.isEmpty(nickname)){
            _errBean.errType = ErrType.NICKNAME_ISNULL;
            _errBean.isValid = false;
            _errBean.errMsgId = R.string.validate_error_msg_nickname_empty;
        }else {
            _errBean.errType = ErrType.NORMAL;
            _errBean.isValid = true;
        }

        return _errBean;

    }


    public static ErrBean judgeUserName(String username){
        ErrBean _errBean = new ErrBean();

        // No message id is set here, so an empty username leaves errMsgId at 0.
        if (TextUtils.isEmpty(username)){
            _errBean.errType = ErrType.USERNAME_ISNULL;
            _errBean.isValid = false;

        }else {
            _errBean.errType = ErrType.NORMAL;
            _errBean.isValid = true;
        }

        return _errBean;
    }



    /**
     * The defaults read as valid, with type NORMAL and no message id, so each check overwrites
     * only the fields it needs.
     */
    public static class ErrBean{
        /** 显示给用户的错误信息 .*/
        public int errMsgId = 0;
        /** 是否有效 .*/
        public boolean isValid = true;
        /** 错误代码 . */
        public int errType = 0;
    }


    /**
     * Codes for ErrBean.errType; NORMAL (0) matches the bean's default.
     */
    public interface ErrType{
        /** 正常状态 .*/
        int NORMAL = 0;

        /** 密码为空 .*/
        int PASSWORD_ISNULL = 1;
        /** 确认密码为空 .*/
        int CONFIRM_PASSWORD_ISNULL = 2;
        /** 两次输入的密码不一致 .*/
        int CONFIRM_PASSWORD_NOT_MATCH = 3;
        /** 昵称为空 .*/
        int NICKNAME_ISNULL = 4;
        /** 用户名为空 .*/
        int USERNAME_ISNULL = 5;
        /** 密码不合格 .*/
        int PASSWORD_INVALID = 6;
        /** 确认密码不合格 .*/
        int CONFIRM_PASSWORD_INVALID = 7;
    }

}
