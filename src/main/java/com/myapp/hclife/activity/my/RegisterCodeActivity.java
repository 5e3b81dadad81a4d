/*
 * Second step of sign-up. It takes the phone number passed in under the "phone" extra, asks the
 * server to text a code to it as soon as the screen initialises, and later sends the typed code
 * back for checking. Both requests go through FastHttp to Contants.rul with a signed parameter
 * map. Their callbacks close the loading dialog and write the parsed reply into the shared
 * http_data. A successful send starts a 60-second countdown on time_btn, which also controls
 * re-sending, and a successful check opens SetPwdActivity with the same number.
 */
package com.myapp.hclife.activity.my;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectResume;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.AjaxCallBack;
import com.android.pc.ioc.internet.FastHttp;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.myapp.hclife.BaseActivity;
import com.myapp.hclife.MyApplication;
import com.myapp.hclife.utils.Contants;
import com.myapp.hclife.utils.JsonUtil;
import com.myapp.hclife.utils.Utils;
import com.myapp.lanfu.R;

import java.util.HashMap;
import java.util.LinkedHashMap;

//填写验证码Activity
@InjectLayer(value = R.layout.activity_registercode, parent = R.id.common)
public class RegisterCodeActivity extends BaseActivity {
    // 控件
    @InjectAll(@InjectBinder(listeners = OnClick.class, method = "click"))
    static class Views {
        /**
         * Clicks on these views are bound to click(View), and the field names match the ids that
         * the click switch tests.
         */
        static LinearLayout left;
        static TextView next_btn;
        static TextView time_btn;
        static TextView name_txt;
    }

    // 返回键
    @InjectView
    TextView left_btn;
    // 返回键文字
    @InjectView
    TextView left_txt;
    // 验证码输入
    @InjectView
    EditText edit_code;
    // 手机号码
    @InjectView
    TextView phone_txt;
    // 第一次得到相应实体类引用
    private HashMap<String, Object> http_data;
    // 定时法
    private int times = 0;
    // 手机号码传过来的, 用户输入的验证码(由服务器校验)
    private String phone_str = "", code_str = "";

    /**
     * phone_str is read from the intent before getCode runs because the request sends it as
     * mobile; with no extra it stays null and the label shows "null".
     */
    @InjectInit
    void init() {
        MyApplication.logger.s("子类的初始化");

        Views.name_txt.setVisibility(View.VISIBLE);
        Views.name_txt.setText("注册");
        // 设置返回按钮
        left_btn.setVisibility(View.VISIBLE);
        left_btn.setBackgroundResource(R.drawable.back);
        left_txt.setVisibility(View.VISIBLE);
        left_txt.setText("返回");

        // 接收传过来的手机号码
        phone_str = getIntent().getStringExtra("phone");
        // 设置界面上手机号码
        phone_txt.setText("请输入手机" + phone_str + "收到的验证码");

        //发送数据 获取验证码
        getCode();

    }

    // 获取验证码
    private void getCode() {

        showDialog(this, "数据加载中...");

        // 接口名
        String cmd = "StoreCate_WM_UserRegOne";
        // sign
        String sign = Utils.stringTomd5(cmd + Contants.MIYAO);

        // The sign is the Utils.stringTomd5 digest of cmd with Contants.MIYAO appended, and cmd is
        // the app value followed by the class value ("Store" + "Cate_WM_UserRegOne"), so changing
        // either parameter means changing cmd to match.
        LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();

        parmas.put("app", "Store");
        parmas.put("class", "Cate_WM_UserRegOne");
        parmas.put("sign", sign);
        parmas.put("mobile", phone_str);

        // The reply arrives in callBack_One, which closes the dialog opened above before doing
        // anything else.
        FastHttp.ajax(Contants.rul, parmas, callBack_One);

    }

    //获取验证码返回
    AjaxCallBack callBack_One = new AjaxCallBack() {
        @Override
        public boolean stop() {
            return false;
        }

        @Override
        public void callBack(ResponseEntity responseEntity) {

            endDialog();

            // getStatus reports the transfer itself; the server's own verdict is the JSON status
            // field checked below, with msg holding the text shown on failure.
            switch (responseEntity.getStatus()) {
                // 请求成功
                case 0:
                    try {
                        http_data = new JsonUtil()
                                .parseJsonFinal(responseEntity
                                        .getContentAsString());
                        // Only the string "0" counts as success; a missing status key throws
                        // inside the try and is only printed, so nothing on screen changes.
                        if (http_data.get("status").equals("0")) {

                            // 验证码已发到手机, 开始倒计时
                            showTimes();

                        } else {

                            Toast.makeText(RegisterCodeActivity.this,
                                    http_data.get("msg").toString(), Toast.LENGTH_LONG).show();
                            // Re-enabled so the user can ask for a new code, since a resend from
                            // click disables the button before requesting.
                            Views.time_btn.setEnabled(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // A failed transfer starts no countdown, so time_btn is enabled again for another
                // try.
                default:
                    endDialog();
                    Views.time_btn.setEnabled(true);
                    break;
            }
        }
    };

    // 验证验证码是否正确
    private void codeVerification() {

        showDialog(this, "数据加载中...");

        // 接口名
        String cmd = "StoreCate_WM_UserRegTwo";
        // sign
        String sign = Utils.stringTomd5(cmd + Contants.MIYAO);

        // Same signing scheme as getCode but with the UserRegTwo names; code_str goes out exactly
        // as typed.
        LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();

        parmas.put("app", "Store");
        parmas.put("class", "Cate_WM_UserRegTwo");
        parmas.put("sign", sign);
        parmas.put("mobile", phone_str);
        parmas.put("code", code_str);

        FastHttp.ajax(Contants.rul, parmas, callBack_Two);

    }

    // 验证验证码返回
    AjaxCallBack callBack_Two = new AjaxCallBack() {
        @Override
        public boolean stop() {
            return false;
        }

        @Override
        public void callBack(ResponseEntity responseEntity) {

            endDialog();

            switch (responseEntity.getStatus()) {
                // 请求成功
                case 0:
                    try {
                        http_data = new JsonUtil()
                                .parseJsonFinal(responseEntity
                                        .getContentAsString());
                        // The phone number is carried forward, and this screen is not finished, so
                        // Back from SetPwdActivity returns here.
                        if (http_data.get("status").equals("0")) {

                            Intent intent = new Intent(RegisterCodeActivity.this,
                                    SetPwdActivity.class);
                            intent.putExtra("phone", phone_str);
                            startActivity(intent);

                        } else {

                            Toast.makeText(RegisterCodeActivity.this,
                                    http_data.get("msg").toString(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                default:
                    endDialog();
                    break;
            }
        }
    };

    @InjectResume  // 重新走生命周期的时候
    private void resume() {
        System.out.println("activity生命周期会走这里哦");

    }

    // 点击事件
    private void click(View view) {

        switch (view.getId()) {
            case R.id.time_btn:
                //倒计时的点击事件
                if (Views.time_btn.isEnabled()) {

                    // Disabling before the request stops a second tap from sending a duplicate; a
                    // failed reply or the end of the countdown enables it again.
                    Views.time_btn.setEnabled(false);

                    getCode();

                }

                break;
            case R.id.next_btn:
                code_str = edit_code.getText().toString();
                // Any non-empty text, even spaces, is sent, and only the server decides whether
                // the code is right.
                if (code_str.length() > 0) {

                    //发送数据, 服务器校验验证码
                    codeVerification();

                } else {

                    Utils.showToast(this, "请输入手机收到的正确验证码");
                }
                break;
            case R.id.left:
                finish();
                break;
            default:
                break;
        }
    }

    // 点击获取验证码实现定时
    private void showTimes() {

        // The background thread keeps the one-second sleeps off the UI thread, and each tick posts
        // the label update back to it. With times starting at 60, the label counts 60 down to 1
        // about a second apart and resets after roughly 60 seconds.
        Thread thread = new Thread() {

            @Override
            public void run() {

                times = 60;

                while (times > 0) {

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            Views.time_btn.setEnabled(false);
                            Views.time_btn.setText(times + "");

                        }
                    });

                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    times--;
                }

                // After the loop the text returns to the request label and the button is enabled
                // for a fresh code.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        Views.time_btn.setText("获取验证码");
                        Views.time_btn.setEnabled(true);
                    }
                });
            }
        };
        thread.start();
    }
}
