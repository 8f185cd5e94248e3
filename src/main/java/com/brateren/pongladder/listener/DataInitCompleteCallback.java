package com.brateren.pongladder.listener;

/**
 * 数据初始化完成的回调
 */
public interface DataInitCompleteCallback {

    <T> void dataInitComplete(T dataObj);
}
