// Stand-in for the MobTech SMSSDK event handler (see SMSSDK): receives afterEvent on the main thread.
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
