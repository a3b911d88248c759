package app.chat.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import c.b.k0;

import com.mivitor.gpt.R;
import com.mivitor.gpt.bean.AiBean;

import e.j.b.d_2;

public final class AiAdapter extends e.j.f.d.c_2<AiBean> {

    public AiAdapter(Context context) {
        super(context);
    }

    @Override
    @k0
    public AiViewHolder onCreateViewHolder(@k0 ViewGroup parent, int viewType) {
        return new AiViewHolder();
    }

    public final class AiViewHolder extends d_2.e_2 {

        private TextView titleView;
        private ImageView logoView;

        /**
         * Views are looked up once per holder and reused on every bind.
         */
        private AiViewHolder() {
            super(R.layout.aiinfo_item);
            titleView = findViewById(R.id.ai_title);
            logoView = findViewById(R.id.ai_logo);
        }

        @Override
        public void T(int position) {
            AiBean askBean = AiAdapter.this.i0(position);
            titleView.setText(askBean.getTitle());
            Resources res = AiAdapter.this.x();
            // getIdentifier returns 0 when no drawable has this name in the app package, and a 0
            // resource clears the logo background.
            int drawable = res.getIdentifier(askBean.getImgName(), "drawable", AiAdapter.this.getContext().getPackageName());
            logoView.setBackgroundResource(drawable);
        }
    }
}
