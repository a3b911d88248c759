/*
 * Registration form that start opens with a prefilled user name and password, turning the result
 * into RegisterCallback calls. The submit button, or Done on the confirm field, checks both
 * lengths and that the two passwords match, then posts the credentials through
 * ApiConfig.RegistApi. A reply code of 200 returns the name and password to the caller as
 * RESULT_OK and closes the form. Code 202 and any other code show an error and leave the form
 * open.
 */
package com.torsator.cloud.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torsator.cloud.helps.ApiConfig;
import com.hjq.pre.http.model.HttpData;
import com.hjq.widget.view.SubmitButton;
import com.mivitor.gpt.R;
import com.template.core.annotation.Login;
import com.template.core.annotation.SingleClick;
import com.template.core.base.BasePresenter;
import com.template.core.manager.InputTextManager;

import com.gyf.immersionbar.ImmersionBar;
import app.lib.http.HttpUtils;
import app.lib.http.listener.HttpCallback;

import okhttp3.Call;

/**
 *    desc   : 用户注册的activity
 */
public final class RegisterActivityNew extends BasePresenter implements TextView.OnEditorActionListener {

    /**
     * The same keys carry the prefill in and the result out, so start reads the returned values
     * with them.
     */
    private static final String EXTRA_USER_NAME = "uName";
    private static final String EXTRA_PASSWORD = "password";

    @Login
    public static void start(BasePresenter context, String userName, String password, RegisterCallback callback) {
        Intent intent = new Intent(context, RegisterActivityNew.class);
        intent.putExtra(EXTRA_USER_NAME, userName);
        intent.putExtra(EXTRA_PASSWORD, password);
        // A null callback ignores the result. RESULT_OK without data runs neither callback method.
        // Any other code, including the default cancel from pressing back, calls onCancel.
        context.startActivityForResult(intent, (resultCode, data) -> {

            if (callback == null) {
                return;
            }

            if (resultCode == RESULT_OK && data == null) {
                return;
            }

            if (resultCode == RESULT_OK) {
                callback.onSuccess(data.getStringExtra(EXTRA_USER_NAME), data.getStringExtra(EXTRA_PASSWORD));
            } else {
                callback.onCancel();
            }
        });
    }

    /**
     * 注册成功回调接口
     */
    public interface RegisterCallback {

        /**
         * 注册成功
         *
         * @param userName      用户名
         * @param password      密码
         */
        void onSuccess(String userName, String password);

        /**
         * 取消注册
         */
        void onCancel();
    }
    private EditText userNameInput, passwordInput, confirmPasswordInput;
    private SubmitButton submitButton;


    // 布局 ID
    @Override
    public int getLayoutId() {
        return R.layout.register_activity_new;
    }

    // 初始化控件
    @Override
    public void initView() {
        userNameInput = findViewById(R.id.et_register_phone);
        passwordInput = findViewById(R.id.et_register_password1);
        confirmPasswordInput = findViewById(R.id.et_register_password2);
        submitButton = findViewById(R.id.btn_register_commit);
        setOnClickListener(submitButton);
        // Done on the last field submits the form through onEditorAction.
        confirmPasswordInput.setOnEditorActionListener(this);

        // 绑定输入框与提交按钮
        InputTextManager.with(this).addView(userNameInput).addView(passwordInput).addView(confirmPasswordInput).setMain(submitButton).build();
    }

    // 初始化数据
    @Override
    public void initData() {
        userNameInput.setText(getString(EXTRA_USER_NAME));
        passwordInput.setText(getString(EXTRA_PASSWORD));
        // The confirm field gets the same password, so a passed-in password passes the match check
        // unchanged.
        confirmPasswordInput.setText(getString(EXTRA_PASSWORD));

    }

    @NonNull
    @Override
    public ImmersionBar getStatusBarConfig() {
        return super.getStatusBarConfig()
                .navigationBarColor(R.color.white)
                .keyboardEnable(true);
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        // Both values are read here and captured by the request callback, so the result returns
        // exactly what was sent, even if the fields change during the request.
        String userName = userNameInput.getText().toString();
        String password = passwordInput.getText().toString();
        if (view == submitButton) {
            // The user name must be 3 to 18 characters inclusive: "ab" fails with 2, and so does a
            // 19-character name. The checks run in order (name, password, match) and stop at the
            // first failure, so only one error toast appears.
            if (userName.length() > 18 || userName.length() < 3) {
                userNameInput.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim));
                submitButton.showError(3000);
                showToast("用户名不得小于3位");
                return;
            }
            // The password must be 6 to 18 characters inclusive.
            if (password.length() < 6 || password.length() > 18) {
                passwordInput.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim));
                submitButton.showError(3000);
                showToast("密码不得小于6位");
                return;
            }
            if (!password.equals(confirmPasswordInput.getText().toString())) {
                // 密码不一致
                passwordInput.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim));
                confirmPasswordInput.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim));
                submitButton.showError(3000);
                showToast(R.string.common_password_input_unlike);
                return;
            }

            // 隐藏软键盘
            hideKeyboard(getCurrentFocus());

            // 显示提交中
            submitButton.showProgress();

            // The name and password go to the server only through withCredentials on RegistApi.
            HttpUtils.post(this)
                    .api(new ApiConfig.RegistApi()
                            .withCredentials(userName, password))
                    .request(new HttpCallback<HttpData<Integer>>(this) {

                @Override
                public void onFail(Exception e) {
                    // 请求失败才执行
                    super.onFail(e);
                    // After the base handling, the button shows an error for 2000 ms and the form
                    // stays open for another try.
                    submitButton.showError(2000);
                }

                @Override
                public void onStart(Call call) {
                    // 显示提交中
                    submitButton.showProgress();
                }

                @Override
                public void onSucceed(HttpData<Integer> result) {
                    // The reply code is carried in the data. With null data, no branch runs and
                    // nothing changes on screen.
                    if (result.getData() != null) {
                        switch (result.getData()) {
                            case 200:
                                submitButton.showSucceed();
                                // The result carries the submitted credentials under the same keys
                                // start reads, and finishing delivers RESULT_OK to the caller's
                                // callback.
                                setResult(RESULT_OK, new Intent()
                                        .putExtra(EXTRA_USER_NAME, userName)
                                        .putExtra(EXTRA_PASSWORD, password));
                                showToast("注册成功！");
                                finish();
                                break;
                            // 202 keeps the form open so another user name can be tried.
                            case 202:
                                submitButton.showError(2000);
                                showToast("该用户名已存在！");
                                break;
                            default:
                                submitButton.showError(2000);
                                showToast("注册失败！");
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * {@link TextView.OnEditorActionListener}
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done submits only while the submit button is enabled. Returning true consumes the
        // action, so the keyboard's default Done handling does not also run.
        if (actionId == EditorInfo.IME_ACTION_DONE && submitButton.isEnabled()) {
            onClick(submitButton);
            return true;
        }
        return false;
    }
}
