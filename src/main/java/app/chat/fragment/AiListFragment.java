/*
 * Shows the host GptHomeActivity's role list, aiBeans, as a four-column grid of AiAdapter cells. A
 * tap passes its grid position to the activity's selectTab. The grid index matches the index
 * AskListFragment uses with aiBeans, so position i is the role at aiBeans entry i.
 */
package app.chat.fragment;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivitor.gpt.R;
import com.mivitor.gpt.activity.GptHomeActivity;
import com.template.core.base.BasePresenter;

import app.chat.adapter.AiAdapter;
import app.core.common.app.AppAdapter;
import app.core.common.app.AppFragment;
import app.ui.refresh.HeaderFooterRecyclerView;

/**
 * 角色
 */
public final class AiListFragment extends AppFragment<BasePresenter>
        implements AppAdapter.OnItemClickListener {
    private AiAdapter adapter;
    private HeaderFooterRecyclerView recyclerView;

    public static AiListFragment newInstance() {
        return new AiListFragment();
    }


    @Override
    public boolean isStatusBarEnabled() {
        // Returns the opposite of the base class default for this screen.
        return !super.isStatusBarEnabled();
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View view, int position) {
        // Casts getActivity() to GptHomeActivity, so any other host throws ClassCastException. The clicked
        // position goes to selectTab with tab 0.
        GptHomeActivity gptHomeActivity = (GptHomeActivity)getActivity();
        gptHomeActivity.selectTab(0,position);
    }
    @Override
    public void onRightClick(View view) {

    }

    /**
     * 获取布局 ID
     */
    @Override
    public int getLayoutId() {
        return R.layout.ai_list_frg;
    }

    /**
     * 初始化操作
     */
    @Override
    public void initData() {
        GptHomeActivity gptHomeActivity = (GptHomeActivity)getActivity();
        // The adapter is handed the activity's own aiBeans list, so each grid position equals that
        // role's index in the list.
        adapter.setData(gptHomeActivity.aiBeans);

    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.rv_status_list);

        // Four columns: roles fill rows of four, left to right.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is created here. initData fills it from aiBeans, so initView must run before initData.
        adapter = new AiAdapter(getAttachActivity());
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

    }
}
