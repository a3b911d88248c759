/*
 * Main screen that builds a navigation list and a pager of fragments from the static tabList,
 * which launch sets before starting the activity. initData requests storage access and fills both
 * adapters from tabList in the same order, so a navigation position is also a page index. It then
 * schedules a broadcast dialog after 2 seconds and an update dialog after 5 seconds. Choosing a
 * navigation item moves the pager. Back needs a double press, then sends the task to the
 * background and asks ActivityManager to finish all activities.
 */
package com.torsator.cloud.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.torsator.cloud.bean.TabFraBean;
import com.torsator.cloud.bean.UMAppConfigBean;
import com.torsator.cloud.helps.AppConfig;
import com.torsator.cloud.helps.UserHelp;
import com.mivitor.gpt.R;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.template.core.base.BasePresenter;
import com.template.core.helper.DoubleClickHelper;
import com.template.core.manager.ActivityManager;
import com.template.core.ui.dialog.DialogHelper;

import app.core.common.app.AppFragment;
import app.core.common.ui.adapter.NavigationAdapter;
import app.lib.base.BaseDialog;
import app.widget.adapter.FragmentPagerListAdapter;

import java.util.List;

/**
 *    desc   : 主页
 */
public final class PubLicHomeActivity extends BasePresenter  implements NavigationAdapter.OnNavigationListener {

    /**
     * The tabs travel through the static field rather than the intent, so launch must be the way
     * this screen is opened for tabs to appear.
     */
    public static void launch(Context context, List<TabFraBean> tabList) {
        PubLicHomeActivity.tabList = tabList;
        Intent intent = new Intent(context, PubLicHomeActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Shared by every instance. The last launch call decides what any later initData builds.
     */
    public static List<TabFraBean> tabList;
    private ViewPager viewPager;
    private RecyclerView navigationRecycler;

    private NavigationAdapter navigationAdapter;
    private FragmentPagerListAdapter<AppFragment<?>> fragmentAdapter;

    // 布局 ID
    @Override
    public int getLayoutId() {
        return R.layout.fc_home_activity;
    }

    @Override
    @NonNull
    public ImmersionBar getStatusBarConfig() {
        return super.getStatusBarConfig()
                .navigationBarColor(R.color.white);
    }

    // 初始化控件
    @Override
    public void initView() {
        viewPager = findViewById(R.id.vp_home_pager);
        navigationRecycler = findViewById(R.id.rv_home_navigation);

        // Both adapters are created here, but they are attached to their views only in initData,
        // and only when tabList is not null.
        navigationAdapter = new NavigationAdapter(this);
        fragmentAdapter = new FragmentPagerListAdapter<>(this);
    }

    // 初始化数据
    @Override
    public void initData() {
        // 申请权限
        XXPermissions.with(this)
                .permission(Permission.Group.STORAGE)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // When never is true, the refusal is permanent and the user is sent to the
                        // app's permission settings. Otherwise only a toast is shown.
                        if (never) {
                            showToast("被永久拒绝授权，请手动授予权限");
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(getActivity());
                        } else {
                            showToast("获取权限失败");
                        }
                    }

                    // Nothing waits on the grant: the tabs below are built whether or not storage
                    // access is given.
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                    }
                });

        // With a null tabList, neither view gets an adapter and no broadcast dialog is scheduled.
        // The update check below still runs.
        if (tabList != null) {
            for (int i = 0; i < tabList.size(); i++) {
                TabFraBean tabItem = tabList.get(i);
                // Adding to both adapters at the same index keeps navigation position i equal to
                // page i, which onNavigationItemSelected relies on.
                navigationAdapter.addItem(new NavigationAdapter.NavigationItem(tabItem.getTabName(), ContextCompat.getDrawable(this, tabItem.getIconResId())));
                fragmentAdapter.addFragment(tabItem.getFragment());
            }
            navigationAdapter.setOnNavigationListener(this);
            navigationRecycler.setAdapter(navigationAdapter);
            viewPager.setAdapter(fragmentAdapter);

            showBroadcastDialog();
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                UserHelp.showUpdateDialog(PubLicHomeActivity.this, false);
            }
        }, 5000);
    }

    /**
     *  延迟显示广播通知对话框
     */
    public void showBroadcastDialog() {
        // Delayed by 2000 ms, so it is scheduled ahead of the 5000 ms update dialog from initData.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                UMAppConfigBean appConfigBean = AppConfig.getAppConfigBean();
                // With no config, or an empty broadcast text, nothing is shown.
                if (appConfigBean != null) {
                    // content 的结构为：   版本#true/false#内容#链接
                    if (appConfigBean.getBrodcast().isEmpty()) {
                        return;
                    }
                    String content = appConfigBean.getBrodcast();
                    // For example, "1.2.0,1.3.0#true#Notice#none" splits into four fields. The
                    // first field contains the version name "1.2.0", so the dialog shows. "true"
                    // makes it confirmable, and "none" does not start with http, so Confirm opens
                    // nothing.
                    String[] split = content.split("#");
                    // Fewer than four fields is no broadcast.
                    if (split.length < 4) {
                        return;
                    }
                    String version = split[0];
                    // contains is a substring match, so one version field can list several
                    // versions.
                    if (version.contains(AppConfig.getVersionName())) {
                        boolean confirmable = false;
                        if (split[1].equals("true")) {
                            confirmable = true;
                        }
                        String message = split[2];
                        String url = split[3];
                        // A confirmable broadcast can be neither cancelled nor auto-dismissed. The
                        // message and the url are shown together, separated by a tab.
                        new DialogHelper.DialogBuilder(getActivity())
                                .setTitle(R.string.dialog_title)
                                .setMessage(message + "\t" + url)
                                .setConfirm(R.string.common_confirm)
                                .setCancel(null)
                                .setCancelable(!confirmable)
                                .setAutoDismiss(!confirmable)
                                .setListener(new DialogHelper.DialogClickListener() {
                                    @Override
                                    public void onConfirm(BaseDialog dialog) {
                                        // Only http and https addresses are opened on Confirm.
                                        if (url.startsWith("http")) {
                                            UserHelp.openUrl(getActivity(), url);
                                        }
                                    }
                                })
                                .show();
                    }
                }
            }
        }, 2000);
    }

    @Override
    public void onBackPressed() {
        // 不能返回，只能退到后台
        if (!DoubleClickHelper.isOnDoubleClick()) {
            // The first press only shows a hint. The exit steps below run only when
            // DoubleClickHelper reports a second press.
            showToast(R.string.home_exit_hint);
            return;
        }
        // With false, the task moves only if this activity is the root of its task.
        moveTaskToBack(false);

        // 延迟 300 毫秒再结束所有的 Activity，moveTaskToBack 不是马上就会切换到后台的
        postDelayed(() -> {
            // 结束所有的 Activity
            ActivityManager.getInstance().finishAllActivities();
        }, 300);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 解除适配器和监听
        viewPager.setAdapter(null);
        navigationRecycler.setAdapter(null);
        // Clearing the listener drops the adapter's reference to this activity, which was set as
        // the listener in initData.
        navigationAdapter.setOnNavigationListener(null);
    }

    /**
     * {@link NavigationAdapter.OnNavigationListener}
     */
    @Override
    public boolean onNavigationItemSelected(int position) {
        // Positions map one to one to pages because both adapters were filled in the same order.
        viewPager.setCurrentItem(position);
        return true;
    }
}
