/*
 * Profile tab fragment with no presenter of its own. It inflates its layout and wires one settings
 * entry to the update dialog, and initData has nothing to load.
 */
package app.ui.mine;

import android.view.View;

import com.mivitor.gpt.R;
import com.template.core.base.BasePresenter;
import com.torsator.cloud.helps.UserHelp;

import app.core.common.app.AppFragment;

/**
 * The "我的" page: its settings entry checks for an update and says when there is none.
 */
public final class MineFragment extends AppFragment<BasePresenter> {

    public View userSetting;

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_fragment;
    }

    @Override
    protected void initView() {
        userSetting = findViewById(R.id.tv_mine_setting);
        // The click goes through UserHelp, with the attached activity as the dialog's host.
        userSetting.setOnClickListener(view -> UserHelp.showUpdateDialog(getAttachActivity(), true));
    }

    @Override
    protected void initData() {
    }
}
