package com.obbelix.bangbang.activity.user;

import android.text.Html;

import java.util.TimerTask;

/**
 * One tick of the 60 s wait after a verify code was sent, counted from the send time. Ticks run on
 * the timer's thread and post their view changes to the page's handler.
 */
class CountdownTask extends TimerTask {

    private static final long WAIT_MILLIS = 60 * 1000;

    private RegisterFragment register;
    private BindPhoneActivity bindPhone;
    private final long sendTime;

    CountdownTask(RegisterFragment register, long sendTime) {
        this.register = register;
        this.sendTime = sendTime;
    }

    CountdownTask(BindPhoneActivity bindPhone, long sendTime) {
        this.bindPhone = bindPhone;
        this.sendTime = sendTime;
    }

    @Override
    public void run() {
        final long left = (WAIT_MILLIS - (System.currentTimeMillis() - sendTime) + 999) / 1000;
        if (left <= 0) {
            cancel();
        }
        if (register != null) {
            register.handler.post(new Runnable() {
                @Override
                public void run() {
                    showRegisterTip(left);
                }
            });
        } else {
            bindPhone.handler.post(new Runnable() {
                @Override
                public void run() {
                    showBindPhoneButton(left);
                }
            });
        }
    }

    private void showRegisterTip(long left) {
        RegisterFragment f = register;
        f.countdown = Math.max(left, 0);
        if (left > 0) {
            f.tipView.setText(Html.fromHtml(f.verifying ? "验证码短信马上就来<br>" + left + "秒后可重新发送"
                    : left + "秒后才能重新填写手机号"));
            return;
        }
        // The wait is over: a new code may be asked for, by text or by voice.
        f.firstSend = true;
        if (f.verifying) {
            f.tipView.setText(Html.fromHtml("嘤嘤嘤，没有收到验证码咩？<br>赶紧<font color=\"#006699\">点击这里</font>重新发送！"));
            f.tipView.setClickable(true);
        } else {
            f.tipView.setText(Html.fromHtml("欢迎新同学（*^_^*）<br>注册学霸君立即提问！"));
        }
    }

    private void showBindPhoneButton(long left) {
        BindPhoneActivity a = bindPhone;
        if (left > 0) {
            a.verifyButton.setEnabled(false);
            a.verifyButton.setText(left + "秒后重新获取");
        } else {
            a.verifyButton.setEnabled(true);
            a.verifyButton.setText("重新获取验证码");
        }
    }
}
