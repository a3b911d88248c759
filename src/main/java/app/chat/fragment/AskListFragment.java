/*
 * Runs the chat screen. It restores the saved conversation, adds the selected role's introduction
 * when the role changes, and sends questions to the server. Sending appends the question and a
 * "thinking" placeholder, then posts to /gptAiApi. A plain reply replaces the placeholder. The
 * reply "[true]" instead starts a timer task that polls /getAnsStrm every 2 s, decrypts each chunk
 * and rewrites the placeholder until a chunk ends with "[OVER]". typingTask is the shared state:
 * while it is non-null, the send button asks before discarding the session. The role list,
 * selected index and pager all come from GptHomeActivity.
 */
package app.chat.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torsator.cloud.bean.UserBean;
import com.torsator.cloud.helps.AppConfig;
import com.torsator.cloud.helps.CryptoJSUtil;
import com.hjq.pre.http.model.HttpData;
import com.hjq.shape.view.ShapeEditText;
import com.hjq.shape.view.ShapeImageView;
import com.mivitor.gpt.R;
import com.mivitor.gpt.activity.GptHomeActivity;
import com.mivitor.gpt.bean.AiBean;
import com.mivitor.gpt.bean.AskBean;
import app.util.UiUtils;
import com.orhanobut.hawk.Hawk;
import com.template.core.base.BasePresenter;
import com.template.core.ui.dialog.DialogHelper;

import app.chat.adapter.AskAdapter;
import app.core.common.app.AppAdapter;
import app.core.common.app.AppFragment;
import app.lib.base.BaseDialog;
import app.lib.http.HttpUtils;
import app.lib.http.listener.HttpCallback;
import app.lib.http.model.ResponseClass;
import app.ui.mine.MineFragment;
import app.ui.refresh.HeaderFooterRecyclerView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

/**
 * 问答板块
 */
public final class AskListFragment extends AppFragment<BasePresenter>
        implements AppAdapter.OnItemClickListener, TextView.OnEditorActionListener {

    /**
     * Role read from the activity on every resume. Its type, instruct and token go into each
     * request.
     */
    private AiBean currentAi ;
    /**
     * Current polling task, or null when no streamed answer is pending. It is assigned and cleared
     * only on the UI thread.
     */
    private TimerTask typingTask;
    /**
     * -1 matches no role, so the first onResume always adds the role introduction.
     */
    private int currentIndex = -1 ;
    private AskAdapter adapter ;
    private HeaderFooterRecyclerView recyclerView ;
    private ShapeEditText editText;
    private ShapeImageView sendButton ;
    /**
     * For type "5" roles, earlier questions joined with "[s]" and sent together with each new one.
     * It is emptied when a type "5" role's introduction is posted.
     */
    public String pendingQuestion ="";
    /**
     * A single Timer thread runs every polling task in turn. It is cancelled in onDestroy.
     */
    private final Timer timer = new Timer();

    public static AskListFragment newInstance() {
        return new AskListFragment();
    }

    @Override
    public boolean isStatusBarEnabled() {
        return !super.isStatusBarEnabled();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the selected role on every resume, but only a changed index goes on to add an
        // introduction.
        GptHomeActivity activity = (GptHomeActivity)getActivity();
        int selected = activity.selectedRoleIndex;
        currentAi= activity.aiBeans.get(selected);
        if (currentIndex == selected) {
            return;
        }
        currentIndex=selected;
        postDelayed(() -> {
            if (currentAi.getType().equals("5")){
                pendingQuestion = "";
            }
            // The introduction reads "[<title>模式]" followed by a newline and the role's tishi
            // text.
            String ask= new StringBuilder()
                    .append("[")
                    .append(currentAi.getTitle())
                    .append("模式]\n")
                    .append(currentAi.getTishi()).toString();

            List<AskBean> askBeans = adapter.getData();
            // Skips the introduction when it is already the last message, for example when the
            // restored history ends with it. Null or empty data always gets it.
            if (askBeans ==null || askBeans.size() == 0 || !askBeans.get(askBeans.size()-1).getAsk().equals(ask)) {
                AskBean askBean = new AskBean();
                askBean.setGpt(true);
                askBean.setAsk(ask);
                adapter.addItem(askBean);
            }
        }, 500);
    }
    public void sendQuestion(String question) {
        // Stops any earlier polling first. The old task would otherwise refresh position
        // getCount() − 1, which now holds the new placeholder.
        cancelTyping();
        AskBean askBean = new AskBean();
        askBean.setGpt(false);
        askBean.setAsk(question);
        adapter.addItem(askBean);
        // The placeholder must stay the last item, because later updates rewrite it and refresh
        // position getCount() - 1.
        AskBean thinking = new AskBean();
        thinking.setGpt(true);
        thinking.setAsk(getString(R.string.gpt_think));
        adapter.addItem(thinking); // 1. 先发占位
        // A missing uId is sent as an empty value.
        String uid = Hawk.get("user_info", new UserBean()).getuId();
        try {
            // 类型为 5 时拼接之前的提问
            if (currentAi.getType().equals("5")){
                // With pendingQuestion "a" and question "b", the request sends "a[s]b". A next
                // question "c" then sends "a[s]b[s]c".
                if (!pendingQuestion.equals("")) {
                    pendingQuestion = pendingQuestion + "[s]" +question;
                }else {
                    pendingQuestion = question;
                }
                question = pendingQuestion;
            }
            // Sent as a POST, with every parameter in the query string.
            HttpUtils.post(getActivity()).api(new StringBuilder()
                    .append("/gptAiApi?ask=").append(URLEncoder.encode(question, "utf-8"))
                    .append("&type=").append(currentAi.getType())
                    .append("&role=").append(currentAi.getInstruct())
                    .append("&token=").append(currentAi.getToken())
                    .append("&uId=").append(uid==null?"":uid).toString())
                    .request(new HttpCallback<HttpData<String>>(this) {
                        // Holds either the error message or the decrypted answer. onEnd reads it
                        // after both paths.
                        private String text = "";
                        @Override
                        public void onFail(Exception e) {
                            super.onFail(e);
                            text =e.getMessage();
                        }

                        @Override // 得到答案
                        public void onSucceed(HttpData<String> result) {
                            super.onSucceed(result);
                            // Null or empty data leaves text empty, and onEnd then shows the
                            // greeting.
                            if (result.getData()!=null && !result.getData().equals("")) {
                                String format = AppConfig.getRemoteConfig("strformat");
                                // The answer is decrypted only when remote config "strformat"
                                // exists. Otherwise text stays empty and onEnd shows the fixed
                                // greeting.
                                if (format != null ){
                                    text =CryptoJSUtil.aesDecrypt(result.getData(),format);
                                }
                            }
                        }

                        @Override
                        public void onEnd(Call call) {
                            super.onEnd(call);
                            // Covers a failure with a null message, an empty answer and a missing
                            // strformat, all of which leave text empty.
                            if (text == null || text.equals("")) {
                                text="你好，很高兴认识你!";
                            }
                            // 答案处理
                            String format =   AppConfig.getRemoteConfig("strformat");

                            // "[true]" means the answer will be streamed, so polling starts
                            // instead of showing this text.
                            if (text.equals("[true]")) {
                                // A question sent before this answer arrived left its own task here.
                                cancelTyping();
                                typingTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Runs on the timer thread and blocks until the
                                            // request completes.
                                            String txt  = fetchStreamAnswer();// 流式请求
                                            // An empty result, whether from no data or a failed
                                            // fetch, does nothing and waits for the next tick.
                                            if (!txt.equals("")) {
                                                // 解密
                                                String  decoded= CryptoJSUtil.aesDecrypt(txt,format);
                                                // When decryption returns null, polling ends and the
                                                // placeholder keeps its last text.
                                                if (decoded == null) {
                                                    stopTyping(this);
                                                    return;
                                                }
                                                // Each decoded chunk replaces the placeholder text
                                                // rather than being appended to it. The update runs
                                                // on the UI thread.
                                                AskListFragment.this.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        thinking.setAsk(decoded.replace("[OVER]",""));
                                                        adapter.notifyItemChanged(adapter.getCount() - 1);
                                                    }
                                                });
                                                // The "[OVER]" marker ends polling. It is stripped
                                                // from the text shown above.
                                                if (decoded.endsWith("[OVER]")) {
                                                    stopTyping(this);
                                                }
                                            }

                                        }catch (Exception e) {
                                            e.printStackTrace();
                                            stopTyping(this);
                                        }

                                    }
                                };
                                // The first poll runs after 2 s and then every 2 s. A Timer runs
                                // tasks one at a time, so polls never overlap.
                                timer.schedule(typingTask,2000,2000);
                            }else {
                                // A plain answer, error message or greeting goes straight into the
                                // placeholder, and no polling remains.
                                thinking.setAsk(text);
                                adapter.notifyItemChanged(adapter.getCount() - 1);
                                cancelTyping();
                            }
                        }
                    });
        } catch (Exception e) {
            // If building or sending the request throws, the placeholder keeps showing the
            // thinking text.
            cancelTyping();
            e.printStackTrace();
        }
    }
    /**
     * Called on the UI thread. TimerTask.cancel prevents future runs, but a run already in
     * progress finishes.
     */
    public void cancelTyping() {
        if (typingTask != null) {
            typingTask.cancel();
            typingTask =null;
        }
    }
    /**
     * Stops one polling task from the timer thread. The field is cleared on the UI thread, and only
     * while it still holds that task, so a newer question's task keeps polling.
     */
    private void stopTyping(TimerTask task) {
        task.cancel();
        post(() -> {
            if (typingTask == task) {
                typingTask = null;
            }
        });
    }
    /**
     * Returns "" on any exception or when the response or its data is null.
     */
    public String fetchStreamAnswer() {
        String txt="";
        try {
             HttpData<String> data = HttpUtils.get(getActivity()).api("/getAnsStrm").execute(new ResponseClass<HttpData<String>>() {});
             if (data != null && data.getData() != null) {
                 txt = data.getData();
             }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return  txt;
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View view, int position) {

    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.rv_status_list);
        // Keeps up to 20 off-screen holders attached without rebinding.
        recyclerView.setItemViewCacheSize(20);

        adapter = new AskAdapter(getAttachActivity());
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        // Add padding view
        View headerPadding=new View(getContext());
        // 10 dp blank header and footer spacers pad the first and last messages.
        headerPadding.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(getAttachActivity(), 10)));
        recyclerView.addHeaderView(headerPadding);
        // Add padding view
        View footerPadding=new View(getContext());
        footerPadding.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(getAttachActivity(), 10)));
        recyclerView.addFooterView(footerPadding);

        editText = findViewById(R.id.ask_edit);
        sendButton = findViewById(R.id.ask_send_button);

        sendButton.setOnClickListener(new View.OnClickListener () {
            public void onClick(View v) {

                // Newlines are stripped, so input made only of newlines is ignored.
                String question = editText.getText().toString().replace("\n", "");
                if (question.isEmpty()){
                    return;
                }
                // While a stream is polling, sending needs confirmation. Confirming calls
                // sendQuestion, which cancels the old task.
                if (typingTask != null) {
                    new DialogHelper.DialogBuilder(getActivity()).setTitle("提醒").setMessage("当前会话未结束,确定放弃？").setConfirm(getString(R.string.common_confirm)).setCancel(getString(R.string.common_cancel))
                            .setListener(new DialogHelper.DialogClickListener() {
                                @Override
                                public void onCancel(BaseDialog dialog) {}
                                @Override
                                public void onConfirm(BaseDialog dialog) {
                                    sendQuestion(question);
                                    editText.setText("");
                                    hideKeyboard(getActivity().getCurrentFocus());
                                }
                            }).show();
                }else {
                    sendQuestion(question);
                    editText.setText("");
                    hideKeyboard(getActivity().getCurrentFocus());
                }
            }
        });

        // The keyboard's send action goes through the same click path as the button.
        editText.setOnEditorActionListener(this);

        // 键盘显示时调整输入区域的内边距
        setupKeyboardPadding(getContext());

    }

    /**
     * Moves the input area above the soft keyboard. The listener runs on every global layout of
     * the window.
     */
    public void setupKeyboardPadding(Context context) {
        View decorView = ((Activity) context).getWindow().getDecorView();
        View editView = findViewById(R.id.edit_view);
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener () {
            public void onGlobalLayout() {
                int screenHeight =decorView.getRootView().getHeight();
                Rect rect =new Rect() ;
                decorView.getWindowVisibleDisplayFrame(rect);

                // The keyboard height is the root height minus the bottom of the visible frame.
                // For example, root 2400 and visible bottom 1600 give 800, and the padding is set
                // to 800 minus 70 dp.
                int paddingBottom=screenHeight -rect.bottom ;

                // When no keyboard is shown the gap is 0, so the padding is reset.
                if (paddingBottom !=0){
                    if (editView.getPaddingBottom() != paddingBottom) {
                        editView.setPadding(0,0,0,paddingBottom - UiUtils.dpToPx(getAttachActivity(), 70));
                    }
                } else {
                    if (editView.getPaddingBottom() !=0 ) {
                        editView.setPadding(0,0,0,0);
                    }
                }
            }
        });
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The done action is consumed without sending. The send action clicks the button, so the
        // empty check and confirmation still apply.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            return true;
        }else if (actionId ==EditorInfo.IME_ACTION_SEND) {
           sendButton.performClick();
            return true;
        }
        return false;
    }

    @Override
    public void onLeftClick(View view) {
        // The third pager page is cast to MineFragment. Clicking its userSetting view opens user
        // settings; the count check skips this when that page does not exist.
        if (GptHomeActivity.pagerAdapter!=null && GptHomeActivity.pagerAdapter.getCount() > 2) {
            MineFragment mine = (MineFragment)GptHomeActivity.pagerAdapter.getItem(2);
            mine.userSetting.performClick();
        }
    }

    @Override
    public void onRightClick(View view) {
        new DialogHelper.DialogBuilder(getActivity()).setTitle("提醒").setMessage("确定要清理会话吗？").setConfirm(getString(R.string.common_confirm))
                .setCancel(getString(R.string.common_cancel))
                .setListener(new DialogHelper.DialogClickListener() {
                    @Override
                    public void onCancel(BaseDialog dialog) {}
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        // Clears the messages held by the adapter.
                        adapter.clearData();
                        recyclerView.removeAllViews();
                        ((GptHomeActivity) getActivity()).selectedRoleIndex = 0;
                        // Resets the selection to role 0. Resetting currentIndex makes onResume add that
                        // role's introduction again.
                        currentIndex =-1 ;
                        // Calling onResume directly re-reads role 0 and schedules its
                        // introduction.
                        onResume();
                    }
                })
                .show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Discards any scheduled polling and ends the timer thread, so no task runs after the
        // fragment is gone.
        timer.cancel();
    }

    /**
     * 获取布局 ID
     */
    @Override
    public int getLayoutId() {
        return R.layout.ask_list_frg;
    }

    /**
     * 初始化操作
     */
    @Override
    public void initData() {
        // 加载历史数据
        List<AskBean> askBeans = Hawk.get("ask_or_ans", new ArrayList<>());
        // Restores the history saved under "ask_or_ans", which AskAdapter writes on each bind. An
        // empty list is used when nothing is stored.
        adapter.setData(askBeans);
        post(new Runnable() {
            @Override
            public void run() {
                // Deferred with post to a later UI-thread turn, then scrolls to position
                // getCount() to reach the end of the restored list.
                recyclerView.scrollToPosition(adapter.getCount());
            }
        });
    }
}
