/*
 * Minimal BasePresenter page that uses the mine_fragment layout and does no setup; tests use it as
 * the caller that starts pages for a result.
 */
package com.torsator.cloud.activity;

import com.mivitor.gpt.R;
import com.template.core.base.BasePresenter;

/** A page that starts the registration and payment pages, as the app's pages would. */
public class HostActivity extends BasePresenter {

    @Override
    protected int getLayoutId() {
        return R.layout.mine_fragment;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }
}
