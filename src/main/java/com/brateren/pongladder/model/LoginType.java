/*
 * Maps the two login methods, email and phone, to fixed int codes and back.
 */
package com.brateren.pongladder.model;

/**
 * 该枚举类来表示登录类型（邮箱类型和手机类型）
 */
public enum LoginType {
    /**
     * The codes 0 and 1 are what getTypeValue returns and what getLoginTypeByType expects.
     */
    EMAIL_LOGIN(0), PHONE_LOGIN(1);

    private int typeValue;

    LoginType(int typeValue) {
        this.typeValue = typeValue;
    }

    public int getTypeValue() {
        return typeValue;
    }
    /**
     * 根据登录类型返回枚举类型
     *
     * @param typeValue 登录类型的值
     * @return 返回相应的枚举类型
     */
    public static LoginType getLoginTypeByType(int typeValue) {
        LoginType returnType;
        switch (typeValue) {
        //邮箱方式登录
        case 0:
            returnType = EMAIL_LOGIN;
            break;
        //手机方式登录
        case 1:
            returnType = PHONE_LOGIN;
            break;
        // Any other code, for example 7 or -1, falls back to EMAIL_LOGIN instead of failing.
        default:
            returnType = EMAIL_LOGIN;
            break;
        }
        return returnType;
    }
}
