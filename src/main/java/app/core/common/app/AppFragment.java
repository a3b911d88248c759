/*
 * Runs the page setup in a fixed order. onCreateView inflates the subclass's layout, and
 * onViewCreated hooks the title bar, then calls initView before initData. onResume reapplies the
 * status bar style each time the page returns. A main-thread Handler backs post and postDelayed,
 * and onDestroyView clears it so queued work does not outlive the view.
 */
package app.core.common.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.hjq.toast.ToastUtils;
import com.template.core.base.BasePresenter;

import app.lib.http.listener.OnHttpListener;

/**
 * The app's base fragment: inflates {@link #getLayoutId()}, then runs {@link #initView()} before
 * {@link #initData()}; the first {@link TitleBar} of the layout reports its clicks here; the
 * status bar is made immersive while the page shows when {@link #isStatusBarEnabled()}; HTTP
 * failures are toasted.
 */
public abstract class AppFragment<A extends BasePresenter> extends Fragment
        implements OnHttpListener<Object>, OnTitleBarListener {

    private final Handler handler = new Handler(Looper.getMainLooper());

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hooked before initView, so title bar clicks already reach this fragment when the
        // subclass sets up its views. A layout without a title bar skips this.
        TitleBar titleBar = BasePresenter.findTitleBarIn(view);
        if (titleBar != null) {
            titleBar.setOnTitleBarListener(this);
        }
        initView();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isStatusBarEnabled()) {
            ImmersionBar.with(this).statusBarDarkFont(true).init();
        }
    }

    public boolean isStatusBarEnabled() {
        return false;
    }

    @SuppressWarnings("unchecked")
    public A getAttachActivity() {
        // Unchecked cast of the hosting activity. getActivity returns null while the fragment is
        // not attached, which hideKeyboard checks for.
        return (A) getActivity();
    }

    public <V extends View> V findViewById(int id) {
        // requireView throws IllegalStateException before onCreateView has returned a view or
        // after that view is destroyed.
        return requireView().findViewById(id);
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void hideKeyboard(View view) {
        if (getAttachActivity() != null) {
            getAttachActivity().hideKeyboard(view);
        }
    }

    @Override
    public void onSucceed(Object result) {
    }

    @Override
    public void onFail(Exception e) {
        // String.valueOf turns a null message into the text null instead of failing.
        ToastUtils.show(String.valueOf(e.getMessage()));
    }

    @Override
    public void onDestroyView() {
        // A null token removes every pending runnable and message, so posted work never runs
        // against a destroyed view.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
