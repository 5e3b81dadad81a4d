/*
 * Lets a logged-in user change their password. The user types the old password and the new one
 * twice; click checks them, then changePwd posts a reset request using the user id held by
 * MyApplication. callBack_setpwd closes the progress dialog. On a "0" status it copies the
 * returned new password into the in-memory user and closes the screen; otherwise it shows the
 * server message.
 */
package com.myapp.hclife.activity.my;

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

/**
 * 修改密码
 *
 */
@InjectLayer(parent = R.id.common, value = R.layout.activity_alter_pwd)
public class UpDataPwdAc extends BaseActivity {

    /**
     * Each member of Views gets an OnClick listener that calls the method named "click", so that
     * name must stay.
     */
    @InjectAll(@InjectBinder(listeners = OnClick.class, method = "click"))
    static class Views {
        static LinearLayout left;
        static TextView finish_btn;
        static TextView name_txt;
    }

    @InjectView
    EditText edit_old, edit_new, edit_pwd2;
    @InjectView
    TextView left_btn, left_txt;

    /**
     * Parsed body of the latest response, written only in the callback.
     */
    private HashMap<String, Object> http_data;

    @InjectInit
    void init() {
        MyApplication.logger.s("子类的初始化");
        Views.name_txt.setVisibility(View.VISIBLE);
        Views.name_txt.setText("修改密码");
        left_txt.setVisibility(View.VISIBLE);
        left_txt.setText("返回");
        left_btn.setVisibility(View.VISIBLE);
        left_btn.setBackgroundResource(R.drawable.back);
    }

    @InjectResume
    private void resume() {
        System.out.println("activity生命周期会走这里哦");
    }


    /**
     * 修改密码
     * app ：Cas
     * class ：ResetPassword
     * userid, sign, password（旧密码）, password_new（新密码）
     */
    private void changePwd() {
        showDialog(this, "数据加载中...");
        String sign = Utils.stringTomd5("CasResetPassword" + Contants.MIYAO);
        LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
        parmas.put("app", "Cas");
        parmas.put("class", "ResetPassword");
        parmas.put("userid", MyApplication.getInstance().user.getUser_id());
        parmas.put("sign", sign);
        parmas.put("password", edit_old.getText().toString());
        parmas.put("password_new", edit_new.getText().toString());
        FastHttp.ajax(Contants.rul, parmas, callBack_setpwd);
    }

    AjaxCallBack callBack_setpwd = new AjaxCallBack() {

        @Override
        public boolean stop() {
            return false;
        }

        @Override
        public void callBack(ResponseEntity response) {
            // Closing first means the dialog goes away for every response status.
            endDialog();
            switch (response.getStatus()) {
                case 0:
                    try {
                        http_data = new JsonUtil().parseJsonFinal(response.getContentAsString());
                        // Status is compared as the string "0"; any parse error or missing key
                        // falls to the catch, which ends with a generic data-error toast.
                        if (http_data.get("status").equals("0")) {
                            //成功返回数据
                            HashMap<String, Object> map = (HashMap<String, Object>) http_data.get("data");
                            MyApplication.getInstance().user.setPwd(map.get("password_new").toString());
                            // The toast is shown after finish and still appears, since it only
                            // needs this activity as context.
                            UpDataPwdAc.this.finish();
                            Toast.makeText(UpDataPwdAc.this, "修改成功", Toast.LENGTH_LONG).show();

                        } else {
                            Toast.makeText(UpDataPwdAc.this, http_data.get("msg").toString(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(UpDataPwdAc.this, "数据异常", Toast.LENGTH_LONG).show();
                    }
                    break;

                default:
                    endDialog();
                    break;
            }

        }
    };


    private void click(View v) {
        switch (v.getId()) {
            case R.id.finish_btn:
                // Only the old password is checked for length; the new one is just compared with
                // its confirmation, so two empty fields count as matching.
                if (edit_old.getText().toString().length() > 0) {

                    if (edit_new.getText().toString().equals(edit_pwd2.getText().toString())) {
                        changePwd();
                    } else {
                        Toast.makeText(UpDataPwdAc.this, "两次输入密码不一致", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(UpDataPwdAc.this, "请输入旧密码", Toast.LENGTH_LONG).show();
                }

                break;
            // The left container is the back control; it closes the screen without a request.
            case R.id.left:
                finish();
                break;
            default:
                break;
        }
    }


}
