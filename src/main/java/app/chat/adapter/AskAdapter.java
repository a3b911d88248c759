/*
 * Shows a chat as AskBeans, each either a user question or a GPT answer, and scrolls to the end
 * whenever an item is added. Binding a GPT answer resumes a typewriter effect from the bean's
 * saved runIndex. A background thread sleeps 50 ms per character and posts UI steps that lengthen
 * the text and advance runIndex, so a rebound holder continues from where typing stopped. The
 * holder's typingThread field ties these together: a rebind interrupts the old thread, and steps
 * it already posted check the field and do nothing. Each bind also saves the whole list to Hawk
 * under "ask_or_ans", the key AskListFragment reloads on start.
 */
package app.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;

import androidx.annotation.NonNull;

import com.torsator.cloud.bean.UserBean;
import com.torsator.cloud.helps.ShareBuilder;
import com.torsator.cloud.helps.UserHelp;
import com.hjq.shape.view.ShapeButton;
import com.hjq.shape.view.ShapeImageView;
import com.hjq.shape.view.ShapeTextView;
import com.mivitor.gpt.R;
import com.mivitor.gpt.bean.AskBean;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.orhanobut.hawk.Hawk;

import app.core.common.app.AppAdapter;

public final class AskAdapter extends AppAdapter<AskBean> {

    public AskAdapter(Context context) {
        super(context);
    }

    @Override
    public void addItem(AskBean item) {
        super.addItem(item);
        // The target is the new data size, which is one past the new item's data index. For
        // example, adding a third item scrolls to position 3 while the item sits at index 2.
        getRecyclerView().smoothScrollToPosition(getData().size());
    }

    @Override
    @NonNull
    public AskViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AskViewHolder();
    }

    public final class AskViewHolder extends ViewHolder {

        private CardView cardLayout;
        private ShapeTextView gptText;
        private ShapeImageView gptLogo;
        private ShapeTextView userText;
        private ShapeImageView userLogo;
        private ShapeButton copyButton;
        private ShapeButton shareButton;

        private AskViewHolder() {
            super(R.layout.askinfo_item);
            cardLayout = findViewById(R.id.askLayout);
            gptText = findViewById(R.id.gpt_ask);
            gptLogo = findViewById(R.id.gpt_logo);
            userText = findViewById(R.id.user_ask);
            userLogo = findViewById(R.id.user_logo);
            copyButton = findViewById(R.id.bt_copy);
            shareButton = findViewById(R.id.bt_share);
        }

        /**
         * Thread typing this holder's current answer, or null when none is running. Posted typing
         * steps compare it with their own thread to tell whether the holder is still showing their
         * bean.
         */
        public Thread  typingThread;

        @Override
        public void onBindView(int position) {
            AskBean askBean = AskAdapter.this.getItem(position);
            // A rebound holder stops typing its previous answer.
            if (typingThread != null) {
                // 中断线程
                typingThread.interrupt();
                typingThread = null;
            }

            // All four views are set on both branches, so a recycled holder never keeps the layout
            // of the bean it showed before.
            boolean isGptAnswer = askBean.isGpt();
            cardLayout.setVisibility(isGptAnswer?View.VISIBLE:View.GONE);
            gptLogo.setVisibility(isGptAnswer?View.VISIBLE:View.GONE);
            userText.setVisibility(isGptAnswer?View.GONE:View.VISIBLE);
            userLogo.setVisibility(isGptAnswer?View.GONE:View.VISIBLE);
            if(isGptAnswer ){
                // 获取数据
                String fullText = askBean.getAsk();
                int totalLength = fullText.length();

                // 上次显示到位置
                int runIndex = askBean.getRunIndex();
                // runIndex is the index of the last character already shown. For "Hello" (length
                // 5) with runIndex 1, leftLength is 5 − 2 = 3, so three characters remain to type.
                int leftLength = totalLength - (runIndex + 1);

                // 已经显示完成--显示完整回答
                if (leftLength <=0 ){
                    gptText.setText(fullText);
                    // Recording the last index marks the answer as fully shown, so later binds
                    // take this branch and skip typing.
                    askBean.setRunIndex(totalLength - 1);
                }else {
                    // 还有没有显示完成---打字机效果
                    typingThread = new Thread(new TypingRunnable(this,leftLength,runIndex,fullText,askBean,totalLength));
                    // The field is set before start, so the first step the thread posts already
                    // matches typingThread and is applied.
                    typingThread.start();

                }
                // Long-click, copy and share all read the text currently on screen, so during
                // typing they act on the partial answer.
                gptText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        UserHelp.copyToClipboard(AskAdapter.this.getContext(),AskViewHolder.this.gptText.getText().toString(),true);
                        return true;
                    }
                });
                copyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserHelp.copyToClipboard(AskAdapter.this.getContext(),AskViewHolder.this.gptText.getText().toString(),true);
                    }
                });
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new ShareBuilder()
                                .setText(AskViewHolder.this.gptText.getText().toString())
                                .setTitle(AskAdapter.this.getString(R.string.app_name))
                                .setType(1)
                                .build().share(AskAdapter.this.getContext());
                    }
                });

            }else {
                // User questions are shown in full at once, without typing.
                userText.setText(askBean.getAsk());
                userText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        UserHelp.copyToClipboard(AskAdapter.this.getContext(),AskViewHolder.this.userText.getText().toString(),true);
                        return  true;
                    }
                });
                // The avatar comes from the stored user_info bean, cropped to its center and then
                // to a circle. If loading fails, Glide shows R.mipmap.user instead.
                UserBean userBean = Hawk.get("user_info", new UserBean());
                Glide.with(userLogo.getContext())
                        .load(userBean.getHeadImg())
                        .error(R.mipmap.user)
                        .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                        .into(userLogo);
            }
            // Every bind persists the whole list, including items added since the last save.
            Hawk.put("ask_or_ans",AskAdapter.this.getData());
        }


        /**
         * Types count characters after startIndex on a background thread. It touches views only
         * through steps posted to gptText.
         */
        class TypingRunnable implements  Runnable{
            private final  AskViewHolder viewHolder;
            private final  int count;
            private final  int startIndex;
            private final   String text;
            private final  AskBean bean;
            private final  int length;
            /**
             * Set when run begins. Steps compare it with the holder's typingThread to detect a
             * rebind.
             */
            private Thread thread;

            public TypingRunnable(AskViewHolder viewHolder, int leftLength, int runIndex, String fullText, AskBean askBean, int totalLength) {
                this.viewHolder = viewHolder;
                this.count = leftLength;
                this.startIndex = runIndex;
                this.text = fullText;
                this.bean = askBean;
                this.length = totalLength;
            }

            /**
             * A UI-thread step that shows the text up to startIndex + index and saves that
             * position in the bean.
             */
            class TypingUpdateRunnable implements  Runnable{

                private final TypingRunnable runnable;
                private final int index ;

                public TypingUpdateRunnable(TypingRunnable runnable, int index) {
                    this.runnable = runnable;
                    this.index = index;
                }

                @Override
                public void run() {
                    // The holder has been rebound since this step was posted.
                    if (viewHolder.typingThread != runnable.thread) {
                        return;
                    }
                    // With startIndex 1 and index 1, nextIndex is 2 and substring(0, 3) shows
                    // "Hel". The last step has index = count, so nextIndex is totalLength − 1 and
                    // the full text is shown.
                    int nextIndex = runnable.startIndex + index;
                    viewHolder.gptText.setText(text.substring(0,nextIndex +1));
                    bean.setRunIndex(nextIndex) ;
                    // Each character scrolls the list down 200 px, so the growing answer stays in
                    // view.
                    AskAdapter.this.getRecyclerView().smoothScrollBy(0,200);
                }
            }

            @Override
            public void run()   {
                // Captured before the first step is posted, so every step can compare it with the
                // holder's field.
                thread = Thread.currentThread();
                for (int i =0;i < count ;i++){
                    try {
                        // One character per 50 ms, so 200 remaining characters take about 10 s.
                        // Calling interrupt during the sleep throws InterruptedException and ends
                        // the loop.
                        Thread.sleep(50);
                        viewHolder.gptText.post(new TypingUpdateRunnable(this,i + 1));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // 线程被中断时停止打字
                        return;
                    }
                }
                // Marks the answer complete once all steps are posted, so a later bind shows the
                // full text at once.
                bean.setRunIndex(length - 1);
                // Saved on the UI thread, where the list is changed.
                viewHolder.gptText.post(() -> Hawk.put("ask_or_ans",AskAdapter.this.getData()));

            }
        }

    }

}
