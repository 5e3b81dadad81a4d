/*
 * Final step of sign-up: collects a nickname and a password typed twice, checks them on the
 * device, then posts a registration request. The phone number comes from the launching Intent
 * under "phone". The injection framework builds the views and routes their clicks to click, which
 * calls setPwd only when every check passes. setPwd shows a progress dialog that callBack_setpwd
 * closes; on a "0" status the callback opens LoginActivity and closes this screen.
 */
package com.myapp.hclife.activity.my;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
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

@InjectLayer(parent = R.id.common, value = R.layout.activity_setpwd)
public class SetPwdActivity extends BaseActivity {

    /**
     * Each member of Views gets an OnClick listener that calls the method named "click", so click
     * must keep that name and its View parameter.
     */
    @InjectAll(@InjectBinder(listeners = OnClick.class, method = "click"))
    static class Views {
        static LinearLayout left;
        static TextView finish_btn;
        static TextView name_txt;
    }

    @InjectView
    EditText edit_name, edit_pwd1, edit_pwd2;
    @InjectView
    CheckBox show_pwd_box;
    @InjectView
    TextView left_btn, left_txt;

    /**
     * Parsed body of the latest response, written only inside callBack_setpwd.
     */
    private HashMap<String, Object> http_data;

    @InjectInit
    void init() {
        MyApplication.logger.s("子类的初始化");
        Views.name_txt.setVisibility(View.VISIBLE);
        Views.name_txt.setText("注册");
        left_btn.setVisibility(View.VISIBLE);
        left_btn.setBackgroundResource(R.drawable.back);
        left_txt.setVisibility(View.VISIBLE);
        left_txt.setText("返回");
    }

    @InjectResume
    private void resume() {
        System.out.println("activity生命周期会走这里哦");
    }

    /**
     * Checks run in order (nickname, password, confirmation), and the first failure shows its
     * toast and stops. For example, an empty nickname with mismatched passwords only reports the
     * nickname. Only length is tested, so a field holding spaces passes.
     */
    private void click(View v) {
        switch (v.getId()) {
            case R.id.finish_btn:
                if (edit_name.getText().toString().length() > 0) {
                    if (edit_pwd1.getText().toString().length() > 0) {
                        if (edit_pwd1.getText().toString().equals(edit_pwd2.getText().toString())) {
                            setPwd();
                        } else {
                            Toast.makeText(SetPwdActivity.this, "两次输入密码不一致", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(SetPwdActivity.this, "请输入密码", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(SetPwdActivity.this, "请输入昵称", Toast.LENGTH_LONG).show();
                }

                break;
            // The left container acts as the back control and closes the screen without sending
            // anything.
            case R.id.left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 注册
     * app ：Store
     class ：Cate_WM_UserRegThree
     sign ：MD5(sign按顺序加密)
     username：手机号
     password
     nick
     */
    private void setPwd() {
        showDialog(this, "数据加载中...");
        // The sign hashes only the app and class names plus the key, so it is the same on every
        // call and carries none of the user's input.
        String sign = Utils.stringTomd5("StoreCate_WM_UserRegThree" + Contants.MIYAO);
        // LinkedHashMap keeps insertion order, so the parameters stay in the order listed in the
        // method comment.
        LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
        parmas.put("app", "Store");
        parmas.put("class", "Cate_WM_UserRegThree");
        parmas.put("sign", sign);
        // The value is null if the Intent carries no "phone" extra.
        parmas.put("username", getIntent().getStringExtra("phone"));
        parmas.put("password", edit_pwd1.getText().toString());
        parmas.put("nick", edit_name.getText().toString());

        FastHttp.ajax(Contants.rul, parmas, callBack_setpwd);
    }

    AjaxCallBack callBack_setpwd = new AjaxCallBack() {

        @Override
        public boolean stop() {
            return false;
        }

        @Override
        public void callBack(ResponseEntity response) {
            // The dialog is dismissed before branching, so it closes whatever status comes back.
            endDialog();
            switch (response.getStatus()) {
                case 0:
                    try {
                        http_data = new JsonUtil().parseJsonFinal(response.getContentAsString());
                        // Status is compared as the string "0". A body that fails to parse, or has
                        // no status key, throws into the catch below, which only prints the trace
                        // and leaves the user on this screen with no message.
                        if (http_data.get("status").equals("0")) {
                            //成功返回数据
                            Toast.makeText(SetPwdActivity.this, "请登录", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(SetPwdActivity.this, LoginActivity.class);
                            // Login is started before this screen finishes, so pressing back from
                            // login does not return here.
                            startActivity(intent);

                            finish();
                        } else {
                            // Shows the server's msg text as sent; a missing msg key throws into
                            // the catch.
                            Toast.makeText(SetPwdActivity.this, http_data.get("msg").toString(), Toast.LENGTH_LONG).show();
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
}
