package app.service.handler;

import android.os.Bundle;

import app.service.Releasable;

/**
 * 纯客户端内部事件分发服务，支持跨进程事件传递<br>
 *
 */
public interface ActionEventService extends Releasable {

    /**
     * 服务名称
     */
    String SERVICE_NAME = "action_event_srv";

    /**
     * Adding a handler that is already present has no effect.
     */
    void addHandler(ActionHandler handler);

    /**
     * Same as dispatch with remote set to false.
     */
    void send(String evt, Bundle args);

    /**
     * 发送消息事件
     *
     * @param remote 是否通过广播发送
     * @param evt    事件标示符
     * @param args   事件参数
     */
    void dispatch(boolean remote, String evt, Bundle args);

    void removeHandler(ActionHandler handler);

}
