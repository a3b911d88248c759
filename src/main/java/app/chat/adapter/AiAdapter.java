/*
 * Binds each AiBean to a grid cell. Each holder inflates aiinfo_item once and finds its title and
 * logo views then. Binding sets the title and looks up the bean's image name as a drawable
 * resource of the app package at runtime.
 */
package app.chat.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mivitor.gpt.R;
import com.mivitor.gpt.bean.AiBean;

import app.core.common.app.AppAdapter;

public final class AiAdapter extends AppAdapter<AiBean> {

    public AiAdapter(Context context) {
        super(context);
    }

    @Override
    @NonNull
    public AiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AiViewHolder();
    }

    public final class AiViewHolder extends ViewHolder {

        private TextView titleView;
        private ImageView logoView;

        private AiViewHolder() {
            super(R.layout.aiinfo_item);
            titleView = findViewById(R.id.ai_title);
            logoView = findViewById(R.id.ai_logo);
        }

        @Override
        public void onBindView(int position) {
            AiBean aiBean = AiAdapter.this.getItem(position);
            titleView.setText(aiBean.getTitle());
            Resources res = AiAdapter.this.getResources();
            // getIdentifier searches by name within the drawable type and returns 0 when no
            // resource has that name. Passing 0 to setBackgroundResource removes the background.
            int drawableId = res.getIdentifier(aiBean.getImgName(), "drawable", AiAdapter.this.getContext().getPackageName());
            logoView.setBackgroundResource(drawableId);
        }
    }
}
