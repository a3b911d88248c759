/*
 * Hosts three bottom-navigation tabs, each bound to a ViewPager page, and loads a list of AiBean
 * entries from the asset file doai.json. initData parses that asset, asks for the storage
 * permission group and calls the update dialog helper; initView fills the navigation adapter and
 * the pager adapter in pairs, so a tab's index is its page's index. Taps arrive through
 * onNavigationItemSelected, while selectTab lets other code switch tabs and pass a role index in
 * the public field selectedRoleIndex. The pager adapter sits in a static field, which onDestroy
 * clears only while it still belongs to this activity.
 */
package com.mivitor.gpt.activity;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.torsator.cloud.helps.UserHelp;
import com.mivitor.gpt.R;
import com.mivitor.gpt.bean.AiBean;
import com.jingewenku.abrahamcaijin.commonutil.AppResourceMgr;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.template.core.base.BasePresenter;
import com.template.core.helper.DoubleClickHelper;
import com.template.core.manager.ActivityManager;

import app.chat.fragment.AiListFragment;
import app.chat.fragment.AskListFragment;
import app.core.common.app.AppFragment;
import app.core.common.ui.adapter.NavigationAdapter;
import app.ui.mine.MineFragment;
import app.widget.adapter.FragmentPagerListAdapter;

import java.util.List;

public final class GptHomeActivity extends BasePresenter implements NavigationAdapter.OnNavigationListener {
    private ViewPager viewPager;
    private RecyclerView navRecycler;
    /**
     * Null until initData runs; holds whatever entries doai.json contains.
     */
    public List<AiBean> aiBeans;

    private NavigationAdapter navAdapter;
    //ViewPager页面内容存放
    public static FragmentPagerListAdapter<AppFragment<?>> pagerAdapter;//pagerAdapter 就是 viewpage里面所装填的子视图了
    /**
     * Written by selectTab before it switches the tab; stays 0 until then.
     */
    public int selectedRoleIndex = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fc_home_activity;
    }

    @Override
    public void initData() {
        String json = AppResourceMgr.getStringByAssets(getContext(), "doai.json");
        // The anonymous TypeToken subclass keeps the generic List<AiBean> type, which a plain
        // class literal would lose to erasure, so Gson builds AiBean objects rather than maps.
        aiBeans = new Gson().fromJson(json, new TypeToken<List<AiBean>>(){}.getType());
        // 权限申请：传入要用到的权限和 Activity 来申请权限
        XXPermissions.with(this)
                .permission(Permission.Group.STORAGE)
                // 设置权限申请结果回调监听 如果被拒绝 则会引导去授权
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {

                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // When the denial is permanent the permission can no longer be requested
                        // in the app, so the user is sent to the system settings page instead.
                        if (never) {
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            showToast("被永久拒绝授权，请手动授予权限");
                            XXPermissions.startPermissionActivity(GptHomeActivity.this);
                        } else {
                            showToast("获取权限失败");
                        }
                    }
                });
        UserHelp.showUpdateDialog(this, false);
    }

    @Override
    public void initView() {
        //获取ViewPager容器
        viewPager = findViewById(R.id.vp_home_pager);
        //获取底部栏容器
        navRecycler = findViewById(R.id.rv_home_navigation);

        navAdapter = new NavigationAdapter(this);//Main显示的底下导航栏
        pagerAdapter = new FragmentPagerListAdapter<>(this);

        // Tabs and pages are added in matching order, here index 0 for both; a new tab must be
        // inserted at the same position in both adapters or taps will open the wrong page.
        navAdapter.addItem(new NavigationAdapter.NavigationItem("首页", ContextCompat.getDrawable(this,R.drawable.home_home_selector)));
        pagerAdapter.addFragment(AskListFragment.newInstance());

        navAdapter.addItem(new NavigationAdapter.NavigationItem("创作", ContextCompat.getDrawable(this,R.drawable.home_ai_selector)));
        pagerAdapter.addFragment(AiListFragment.newInstance());

        navAdapter.addItem(new NavigationAdapter.NavigationItem("我的", ContextCompat.getDrawable(this,R.drawable.home_me_selector)));
        pagerAdapter.addFragment(MineFragment.newInstance());

        //添加导航栏切换监听器
        navAdapter.setOnNavigationListener(this);

        navRecycler.setAdapter(navAdapter);
        viewPager.setAdapter(pagerAdapter);

        setRunInBackground(false);
    }


    @Override
    public ImmersionBar getStatusBarConfig() {
        // Keeps the base status bar setup and only changes the navigation bar colour.
        return super.getStatusBarConfig().navigationBarColor(R.color.white);
    }

    @Override
    public void onBackPressed() {
        // A press that DoubleClickHelper does not count as the second of a quick pair only shows
        // the hint, so leaving takes two presses in a row.
        if (!DoubleClickHelper.isOnDoubleClick()) {
            // 提示用户再按一次返回桌面
            showToast(R.string.home_exit_hint);
            return;
        }
        // With false the task is moved back only if this activity is the root of its task; the app
        // leaves the screen first and all activities are finished 300 ms later.
        moveTaskToBack(false);
        // 延迟退出应用
        postDelayed(() -> {
            ActivityManager.getInstance().finishAllActivities();
        }, 300);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaching the adapters and the listener stops them holding references to this destroyed
        // activity and its views. The static pager adapter is dropped too while it is still this
        // activity's.
        if (pagerAdapter == viewPager.getAdapter()) {
            pagerAdapter = null;
        }
        viewPager.setAdapter(null);
        navRecycler.setAdapter(null);
        navAdapter.setOnNavigationListener(null);
    }

    // 导航栏切换监听
    @Override
    public boolean onNavigationItemSelected(int position) {
        // Only the pager is moved here; the tab highlight is handled by the navigation adapter or,
        // in selectTab, set explicitly.
        viewPager.setCurrentItem(position);
        return true;
    }

    // 切换Fragment item
    public void selectTab(int position, int roleIndex) {
        // Stored before the switch so the value is already current when the new page is shown.
        this.selectedRoleIndex = roleIndex;
        // Called directly because onNavigationItemSelected moves only the pager, not the tab
        // highlight.
        navAdapter.setSelectedPosition(position);
        onNavigationItemSelected(position);
    }

}
