/*
 * Dispatches named events with Bundle arguments to registered ActionHandlers, either directly on
 * the calling thread or as an ordered broadcast through MessageCenter. In local mode the
 * constructor registers a receiver for the broadcast action, so broadcasts with that action that
 * reach it are passed to notifyHandlers as well. release unregisters that receiver.
 */
package app.service.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import app.util.MessageCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 纯客户端内部事件分发服务，支持跨进程事件传递<br>
 *
 */
public class ActionEventServiceImpl implements ActionEventService {

    /**
     * When false no receiver is registered, so every dispatch goes out as a broadcast and this
     * instance itself handles none.
     */
    private boolean localMode = true;

    private List<ActionHandler> handlers;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(ACTION_NAME, intent.getAction())) {
                String evt = intent.getStringExtra(ARG_ACTION_KEY);
                Bundle args = intent.getBundleExtra(ARG_BUNDLE_KEY);
                notifyHandlers(evt, args);
            }
        }
    };


    private static final String ACTION_NAME = "com.hyena.framework.process_srv";
    private static final String ARG_ACTION_KEY = "args_action";
    private static final String ARG_BUNDLE_KEY = "args_bundle";

    public ActionEventServiceImpl(Context context) {
        this(context, true);
    }

    // 是否只需要在本进程中处理
    public ActionEventServiceImpl(Context context, boolean localMode) {
        this.localMode = localMode;
        if (localMode) {
            MessageCenter.register(receiver, new IntentFilter(ACTION_NAME));
        }
    }

    /**
     * Handlers run in the order they were added, and the first one returning true ends the chain.
     * For example, with handlers A then B, A returning true means B never sees the event.
     */
    private void notifyHandlers(String evt, Bundle args) {
        if (handlers == null)
            return;
        for (int i = 0; i < handlers.size(); i++) {
            if (handlers.get(i).handle(evt, args))
                break;
        }
    }

    @Override
    public void addHandler(ActionHandler handler) {
        if (handlers == null) {
            handlers = new ArrayList<ActionHandler>();
        }

        if (handlers.contains(handler)) {
            return;
        }

        handlers.add(handler);
    }

    @Override
    public void send(String evt, Bundle args) {
        dispatch(false, evt, args);
    }

    @Override
    public void dispatch(boolean remote, String evt, Bundle args) {
        // Only a local call in local mode is handled synchronously. A remote call, or any call
        // when localMode is false, is packed into an intent under ARG_ACTION_KEY and
        // ARG_BUNDLE_KEY for the receiver to unpack.
        if (!remote && localMode) {
            notifyHandlers(evt, args);
        } else {
            Intent intent = new Intent(ACTION_NAME);
            intent.putExtra(ARG_ACTION_KEY, evt);
            intent.putExtra(ARG_BUNDLE_KEY, args);
            MessageCenter.sendOrdered(intent);
        }
    }

    @Override
    public void release() {
        if (localMode) MessageCenter.unregister(receiver);
    }

    @Override
    public void removeHandler(ActionHandler handler) {
        if (handlers != null) {
            handlers.remove(handler);
        }
    }
}
