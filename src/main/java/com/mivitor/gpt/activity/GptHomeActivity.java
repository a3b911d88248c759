package com.mivitor.gpt.activity;

import androidx.recyclerview.widget.RecyclerView;

import com.torsator.cloud.helps.UserHelp;
import com.mivitor.gpt.R;
import com.mivitor.gpt.bean.AiBean;
import com.jingewenku.abrahamcaijin.commonutil.AppResourceMgr;

import app.chat.fragment.AiListFragment;
import app.chat.fragment.AskListFragment;
import app.core.base.PagerFragmentAdapter;
import app.core.common.app.AppActivity;
import app.core.common.app.AppFragment;
import app.core.common.manager.ActivityStack;
import app.core.common.other.DoubleClickHelper;
import app.core.common.ui.adapter.NavigationAdapter;
import app.ui.mine.MineFragment;

import e.j.e.e_2;
import e.j.e.f_2;
import e.j.e.l_2;

import java.util.List;

public final class GptHomeActivity extends AppActivity implements NavigationAdapter.OnNavigationListener {
    private c.g0.b.d_2 viewPager;
    private RecyclerView navRecycler;
    public List<AiBean> aiBeans;

    private NavigationAdapter navAdapter;
    //ViewPager页面内容存放
    public static PagerFragmentAdapter<AppFragment<?>> pagerAdapter;//pagerAdapter 就是 viewpage里面所装填的子视图了
    public int selectedIndex = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fc_home_activity;
    }

    @Override
    public void initData() {
        String json = AppResourceMgr.getStringByAssets(getContext(), "doai.json");
        aiBeans = new e.h.c.e_2().o(json, new e.h.c.c0.a_2<List<AiBean>>(){}.h());
        // 权限申请：传入要用到的权限和 Activity 来申请权限
        l_2.N(this)
                .o(f_2.a_2.a)
                // 设置权限申请结果回调监听 如果被拒绝 则会引导去授权
                .q(new e_2() {
                    @Override
                    public void b(List<String> permissions, boolean all) {

                    }

                    @Override
                    public void a(List<String> permissions, boolean never) {
                        // When never is true, the toast is shown and the app's permission settings
                        // page is opened; otherwise only the toast is shown.
                        if (never) {
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            toast("被永久拒绝授权，请手动授予权限");
                            l_2.t(GptHomeActivity.this);
                        } else {
                            toast("获取权限失败");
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
        pagerAdapter = new PagerFragmentAdapter<>(this);

        // Tabs and pages are added in pairs. Navigation position i must equal page i, because
        // onNavigationItemSelected passes the position straight to the pager.
        navAdapter.addItem(new NavigationAdapter.NavigationItem("首页", c.j.e.d_2.h(this,R.drawable.home_home_selector)));
        pagerAdapter.addFragment(AskListFragment.newInstance());

        navAdapter.addItem(new NavigationAdapter.NavigationItem("创作", c.j.e.d_2.h(this,R.drawable.home_ai_selector)));
        pagerAdapter.addFragment(AiListFragment.newInstance());

        navAdapter.addItem(new NavigationAdapter.NavigationItem("我的", c.j.e.d_2.h(this,R.drawable.home_me_selector)));
        pagerAdapter.addFragment(MineFragment.newInstance());

        //添加导航栏切换监听器
        navAdapter.setOnNavigationListener(this);

        navRecycler.T1(navAdapter);
        viewPager.j0(pagerAdapter);

        boolean isBackGround = false;
        setRunInBackground(isBackGround);
    }


    @Override
    public e.i.a.i_2 createStatusBarConfig() {
        return super.createStatusBarConfig().g1(R.color.white);
    }

    @Override
    public void onBackPressed() {
        // The first press only shows the hint; the app exits only on a press that
        // DoubleClickHelper counts as a double click.
        if (!DoubleClickHelper.isOnDoubleClick()) {
            // 提示用户再按一次返回桌面
            toast(R.string.home_exit_hint);
            return;
        }
        // With false, the task is moved back only if this activity is the task root. The 300 ms
        // delay lets that happen before every activity is finished.
        moveTaskToBack(false);
        // 延迟退出应用
        postDelayed(() -> {
            ActivityStack.getInstance().finishAll();
        }, 300);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaching the adapters and the listener stops them holding references to this destroyed
        // activity and its views.
        viewPager.j0(null);
        navRecycler.T1(null);
        navAdapter.setOnNavigationListener(null);
    }

    // 导航栏切换监听
    @Override
    public boolean onNavigationItemSelected(int position) {
        viewPager.k0(position);
        return true;
    }

    // 切换Fragment item
    public void selectTab(int position, int selectIndex) {
        this.selectedIndex = selectIndex;
        navAdapter.setSelectedPosition(position);
        onNavigationItemSelected(position);
    }

}
