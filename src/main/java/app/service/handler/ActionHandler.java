package app.service.handler;

import android.os.Bundle;

/**
 * Handlers run in the order added until one returns true.
 */
public interface ActionHandler {
    /**
     * @param evt  事件标示符
     * @param args 事件参数
     * @return 是否已处理，为 true 时不再向下一个handler传递
     */
    boolean handle(String evt, Bundle args);
}
