/*
 * Drives a gesture-lock screen whose behaviour is chosen by the lock_mode intent extra, which
 * handleIntent reads before the layout is set. Each detected pattern of at least four cells
 * becomes a string, and handlePattern routes it either to confirmPattern, which needs two equal
 * drawings and stores them, or to verifyPattern, which checks it against the key in LockPrefs.
 * Wrong attempts decrement a retry count persisted in LockPrefs, and reaching zero removes the key
 * and posts a logout message. Success resets the retry count, clears the lock-pending flag on
 * MyApplication and finishes.
 */
package com.zendarel.ta.biz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.widget.LockPatternView;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.util.LockPrefs;
import com.zendarel.ta.lib.util.ToastUtils;

import java.util.List;

// lock modes: 1 create, 2 change, 3 clear, 4 unlock
public class LockActivity extends BaseActivity implements View.OnClickListener, LockPatternView.OnPatternListener {

    /**
     * The starting 5 is replaced in onCreate by the persisted count, so the limit carries across
     * launches.
     */
    private int remainingAttempts = 5;
    private int mode;
    /**
     * These texts are set per mode in handlePattern and shown by confirmPattern, verifyPattern and
     * the reset action.
     */
    private String successMessage;
    private String retryMessage;
    private String prompt;

    LockPatternView patternView;
    private TextView tipsView;
    private TextView resetView;
    private TextView loginView;
    private TextView passView;

    /**
     * Stored key loaded in onCreate; verifyPattern compares each drawing with it.
     */
    private String savedPattern = "";
    /**
     * Set in mode 2 once the old pattern is verified, which switches later drawings from
     * verification to entering the new pattern.
     */
    private String firstPattern = "";
    /**
     * pattern1 and pattern2 hold the first and second drawing while a new pattern is being
     * confirmed.
     */
    private String pattern1 = "";
    private String pattern2 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the switch below because it sets mode.
        handleIntent(getIntent());

        setContentView(R.layout.activity_lock);
        patternView = (LockPatternView) findViewById(R.id.lock_pattern);
        patternView.setOnPatternListener(this);
        tipsView = (TextView) findViewById(R.id.tv_tips);

        resetView = (TextView) findViewById(R.id.tv_reset);
        passView = (TextView) findViewById(R.id.tv_pass);
        loginView = (TextView) findViewById(R.id.tv_login);

        resetView.setOnClickListener(this);
        passView.setOnClickListener(this);
        loginView.setOnClickListener(this);

        remainingAttempts = LockPrefs.getRemainRetryCount(this);
        savedPattern = LockPrefs.getLockKey(this);
        switch (mode) {
            case 1:
                tipsView.setText("创建手势密码");
                // When creating, the pass view, which only finishes the activity, shows only if a
                // key is already stored.
                if (savedPattern != null && savedPattern.length() != 0)
                    passView.setVisibility(View.VISIBLE);
                else
                    passView.setVisibility(View.INVISIBLE);
                loginView.setVisibility(View.INVISIBLE);
                break;
            case 2:
                tipsView.setText("请输入原来的密码");
                passView.setVisibility(View.VISIBLE);
                loginView.setVisibility(View.INVISIBLE);
                break;
            case 4:
                // Unlock mode marks the lock as pending until success or logout clears it;
                // onBackPressed ignores Back in this mode.
                MyApplication.setLockPending(true);
                tipsView.setText("请输入解锁密码");
                passView.setVisibility(View.INVISIBLE);
                loginView.setVisibility(View.VISIBLE);
                break;
            default:
                tipsView.setText("请输入密码以清除密码");
                passView.setVisibility(View.VISIBLE);
                loginView.setVisibility(View.INVISIBLE);
                break;

        }
    }

    @Override
    public void onResume() {
        // Refreshes the reset view and clears any partly drawn pattern before the screen shows.
        updateResetButton();
        super.onResume();
    }

    public void handleIntent(Intent intent) {
        setIntent(intent);
        mode = intent.getIntExtra("lock_mode", 0);
    }

    private void showToast(String message) {
        ToastUtils.show(this, message);
    }

    private void showTip(String message) {
        tipsView.setText(message);
        tipsView.setTextColor(getResources().getColor(R.color.black));
    }

    private void showError(String message) {
        tipsView.setText(message);
        tipsView.setTextColor(getResources().getColor(R.color.light_red_color));
        patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        // The Wrong display is followed one second later by LockRunnable, posted on a Handler for
        // this thread's looper.
        Handler handler = new Handler();
        LockRunnable runnable = new LockRunnable(this);
        handler.postDelayed(runnable, 1000L);
    }

    private void onPatternSuccess() {
        switch (mode) {
            case 1:
            case 2:
                // Create and change store pattern1, which confirmPattern has already matched
                // against the second drawing.
                LockPrefs.setLockKey(this, pattern1);
                break;
            case 4:
                break;
            default:
                // Mode 3 and unlisted modes finish by removing the key.
                LockPrefs.setLockKey(this, null);
                break;
        }
        LockPrefs.resetRetryCount(this);
        MyApplication.setLockPending(false);

        finishActivity();
    }

    /**
     * Reached from the login view or when retries run out. It removes the key, clears lock state,
     * marks the session ready and posts ACCOUNT_LOGOUT_SUCCESS with priority 2 before finishing.
     */
    private void logout() {
        LockPrefs.resetRetryCount(this);
        MyApplication.setLockPending(false);
        LockPrefs.setLockKey(this, null);
        SessionManager.getInstance().setReady(true);
        MessagePump.getInstance().postWithPriority(Message2.MessageType.ACCOUNT_LOGOUT_SUCCESS,null,2);
        finishActivity();
    }

    private void finishActivity() {
        finish();
    }

    /**
     * In mode 2 the first drawing is verified against the old key and later drawings go through
     * confirmPattern. Case 3 falls through into default, so it verifies like any unlisted mode.
     * Every path ends by clearing the drawn grid through updateResetButton.
     */
    private void handlePattern(String key) {
        switch (mode) {
            case 1:
                prompt = "创建解锁密码";
                retryMessage = "请再次绘制解锁密码";
                successMessage = "解锁密码创建成功";
                confirmPattern(key);
                break;
            case 2:
                if (firstPattern.length() == 0) {
                    prompt = "请输入新的密码";
                    verifyPattern(key);
                } else {
                    prompt = "请输入新的密码";
                    retryMessage = "请再次输入密码";
                    successMessage = "密码修改成功";
                    confirmPattern(key);
                }
                break;
            case 3:
                prompt = "请输入密码以清除密码";
                retryMessage = "清除密码成功";
            default:
                verifyPattern(key);
                break;
            case 4:
                prompt = "请输入解锁密码";
                verifyPattern(key);
                break;
        }
        updateResetButton();
    }

    private void verifyPattern(String pattern) {

        if (pattern != null) {

            // TextUtils.equals also counts two nulls as equal. A match records the old pattern in
            // mode 2, removes the key in mode 3, and otherwise completes as success.
            if (TextUtils.equals(pattern, savedPattern)) {
                if (mode == 2) {
                    firstPattern = pattern;
                    showTip(prompt);
                } else if (mode == 3) {
                    LockPrefs.setLockKey(this, null);
                    showToast("清除密码成功");
                    onPatternSuccess();
                } else {
                    onPatternSuccess();
                }
            } else if (pattern.length() > 0) {
                remainingAttempts--;
                LockPrefs.setRemainRetryCount(this, remainingAttempts);
                if (remainingAttempts > 0) {
                    if (remainingAttempts == 1)
                        showError("最后的机会咯-_-!");
                    else
                        showError(String.format("密码错误，还可再输入%d次", remainingAttempts));
                } else {
                    showToast("超过最大次数，手势解锁已关闭，请重新登录");
                    logout();
                }
            }
        }

    }

    private void confirmPattern(String pattern) {

        // The first drawing is stored in pattern1; the next is compared with it, ignoring case. A
        // mismatch clears only pattern2, so only the second drawing is redone, while the reset
        // view clears both.
        if (pattern1.length() == 0 && pattern2.length() == 0) {
            pattern1 = pattern;
            showTip(retryMessage);
        } else if (pattern1.length() > 0 && pattern2.length() == 0) {
            pattern2 = pattern;
            if (pattern1.equalsIgnoreCase(pattern2)) {
                LockPrefs.setLockKey(this, pattern2);
                showToast(successMessage);
                onPatternSuccess();
            } else {
                pattern2 = "";
                showTip(retryMessage);
                showError("与上一次绘制不一致，请重新绘制");
            }
        }
    }

    private void updateResetButton() {
        // The reset view appears only in create and change modes, and only after a first drawing
        // exists.
        if ((mode == 1 || mode == 2) && (pattern1 != null && pattern1.length() > 0)) {
            resetView.setText("点击进行重新设置");
            resetView.setVisibility(View.VISIBLE);
        } else {
            resetView.setVisibility(View.INVISIBLE);
        }
        // Clears the grid on every call, so each call also readies the view for the next drawing.
        patternView.clearPattern();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_reset:
                // Reset discards both drawings so confirmation starts over with the mode's prompt.
                pattern1 = "";
                pattern2 = "";
                showTip(prompt);
                updateResetButton();
                break;
            case R.id.tv_login:
                logout();
                break;
            // The pass view leaves without changing anything stored.
            case R.id.tv_pass:
                finishActivity();
                break;
        }

    }

    @Override
    public void onPatternStart() {
        Log.d("LockActivity", "onPatternStart");
    }

    @Override
    public void onPatternCleared() {
        Log.d("LockActivity", "onPatternCleared");
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        Log.d("LockActivity", "onPatternCellAdded");
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        Log.d("LockActivity", "onPatternDetected");
        // Patterns under four cells are rejected with a toast and never reach handlePattern or the
        // retry count.
        if (pattern.size() < 4) {
            Toast.makeText(this, R.string.lockpattern_recording_incorrect_too_short, Toast.LENGTH_LONG).show();
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        } else {
            String key = LockPatternView.patternToString(pattern);
            if (key != null && key.length() > 0)
                handlePattern(key);
        }
    }

    @Override
    boolean needsLogin() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // In unlock mode Back is ignored; every other mode goes back normally.
        if (mode != 4)
            super.onBackPressed();
    }
}
