package app.chat.fragment;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.widget.layout.WrapRecyclerView;
import com.mivitor.gpt.R;
import com.mivitor.gpt.activity.GptHomeActivity;

import app.chat.adapter.AiAdapter;

import e.j.b.d_2;
import e.j.f.d.e_2;

/**
 * 角色
 */
public final class AiListFragment extends e_2<e.j.f.d.b_2>
        implements d_2.c_2 {
    private AiAdapter adapter;
    private WrapRecyclerView recyclerView;

    public static AiListFragment newInstance() {
        return new AiListFragment();
    }


    @Override
    public boolean H4() {
        return !super.H4();
    }

    @Override
    public void M(RecyclerView recyclerView, View view, int position) {
        // Casts P1() to GptHomeActivity, so any other host throws ClassCastException. The clicked
        // position goes to selectTab with tab 0.
        GptHomeActivity gptHomeActivity = (GptHomeActivity)P1();
        gptHomeActivity.selectTab(0,position);
    }
    @Override
    public void onRightClick(View view) {

    }

    /**
     * 获取布局 ID
     */
    @Override
    public int q4() {
        return R.layout.ai_list_frg;
    }

    /**
     * 初始化操作
     */
    @Override
    public void r4() {
        GptHomeActivity gptHomeActivity = (GptHomeActivity)P1();
        adapter.o0(gptHomeActivity.aiBeans);

    }

    @Override
    public void s4() {
        recyclerView = findViewById(R.id.rv_status_list);

        // Four columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is created here. r4 fills it from aiBeans, so s4 must run before r4.
        adapter = new AiAdapter(p4());
        adapter.Y(this);
        recyclerView.setAdapter(adapter);

    }
}
