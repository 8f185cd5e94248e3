// Stand-in for the MobTech SMSSDK send hook (see SMSSDK); only the type is used.
package cn.smssdk;

public interface OnSendMessageHandler {
    boolean onSendMessage(String country, String phone);
}
