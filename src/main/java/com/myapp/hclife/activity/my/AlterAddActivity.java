/*
 * Edits an existing delivery address. init fills the name, phone, address and region fields from
 * the SerializableMap passed under the intent extra "map", the region picker lets the user change
 * the region, and the save text posts the edited fields to Contants.rul. The response callback
 * checks the server's own status field; on success it may also copy the new values into the
 * "defalse_add" preferences, then closes the screen. region_id is the state these steps share:
 * init sets it from the map, the picker replaces it, and toSave sends it.
 */
package com.myapp.hclife.activity.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.myapp.hclife.MainActivity2;
import com.myapp.hclife.MyApplication;
import com.myapp.hclife.entity.SerializableMap;
import com.myapp.hclife.utils.Contants;
import com.myapp.hclife.utils.JsonUtil;
import com.myapp.hclife.utils.Utils;
import com.myapp.lanfu.R;

import java.util.HashMap;
import java.util.LinkedHashMap;

@InjectLayer(parent = R.id.common, value = R.layout.activity_newadd)
public class AlterAddActivity extends BaseActivity{

    /**
     * The binder routes clicks on these statically held views to click(View), so the back area,
     * the save text and the region row all go through that one method.
     */
    @InjectAll(@InjectBinder(listeners = OnClick.class, method = "click"))
    static class Views {
        static TextView name_txt;
        static TextView right_txt;
        static LinearLayout left;

        static TextView city_txt;
        static RelativeLayout city_ly;

    }

    @InjectView
    TextView left_txt;
    @InjectView
    TextView left_btn;
    @InjectView
    EditText add_edit;
    @InjectView
    EditText name_edit;
    @InjectView
    EditText phone_edit;
    @InjectView
    TextView city;

    AlertDialog.Builder bd;
    /** 所选区域的 id（和 MainActivity2.region_names 同序的 MyApplication.list_Region 里取） */
    String region_id;

    private HashMap<String, Object> http_data;
    SerializableMap serializableMap;
    @InjectInit
    void init() {
        serializableMap = (SerializableMap)getIntent().getExtras().get("map");
        MyApplication.logger.s("子类的初始化");

        Views.name_txt.setVisibility(View.VISIBLE);
        Views.name_txt.setText("修改送餐地址");
        Views.right_txt.setVisibility(View.VISIBLE);
        Views.right_txt.setText("保存");

        left_btn.setVisibility(View.VISIBLE);
        left_btn.setBackgroundResource(R.drawable.back);
        left_txt.setVisibility(View.VISIBLE);
        left_txt.setText("返回");

        // The map must carry name, phone, add, region_id and consignee_id; a missing key returns
        // null and the toString call throws here or later in toSave.
        name_edit.setText(serializableMap.getMap().get("name").toString());
        phone_edit.setText(serializableMap.getMap().get("phone").toString());
        add_edit.setText(serializableMap.getMap().get("add").toString());
        region_id = serializableMap.getMap().get("region_id").toString();
        // Looks up the display name by index, so list_Region must hold at least
        // region_names.length entries; the loop does not stop at a match, so the last matching
        // index wins, and with no match the city text keeps what the layout gives it.
        for (int i = 0; i < MainActivity2.region_names.length; i++) {
            if (MyApplication.list_Region.get(i).get("region_id").toString().equals(region_id)) {
                city.setText(MainActivity2.region_names[i]);
            }
        }
    }

    SharedPreferences share_add;
    private void toSave() {
        showDialog(this, "数据加载中...");
        // The sign is Utils.stringTomd5 over the app and class names joined with Contants.MIYAO,
        // so it is the same for every call of this action.
        String c = "StoreCate_WM_EditAddress"+ Contants.MIYAO;
        String sign= Utils.stringTomd5(c);
        LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
        parmas.put("app", "Store");
        parmas.put("class", "Cate_WM_EditAddress");
        parmas.put("sign", sign);
        parmas.put("userid", MyApplication.getInstance().user.getUser_id());
        parmas.put("name", name_edit.getText().toString());
        // consignee_id comes from the incoming map, not from any field on screen, and tells the
        // server which saved address to overwrite.
        parmas.put("consignee_id", serializableMap.getMap().get("consignee_id").toString());
        parmas.put("region_id", region_id);
        parmas.put("address", add_edit.getText().toString());
        parmas.put("mobile", phone_edit.getText().toString());
        FastHttp.ajax(Contants.rul, parmas, callBack_add);
    }
    //定义了一个ajax的回调函数
    AjaxCallBack callBack_add = new AjaxCallBack() {

        @Override
        public boolean stop() {
            return false;
        }

        @Override
        public void callBack(ResponseEntity response) {
            endDialog();
            // Status 0 means the request came back; only then is the body parsed and the server's
            // status field checked, where "0" means saved.
            switch (response.getStatus()) {
                case 0:
                    try {
                        http_data = new JsonUtil().parseJsonFinal(response.getContentAsString());
                        if (http_data.get("status").equals("0")) {
                            // When the app marks the current address as the default, the stored
                            // default copy is rewritten with the edited text; region is not stored
                            // there.
                            if (MyApplication.getInstance().is_defauldsadd) {
                                share_add = AlterAddActivity.this.getSharedPreferences("defalse_add", MODE_PRIVATE);
                                SharedPreferences.Editor editor = share_add.edit();//获取编辑器
                                editor.putString("add", add_edit.getText().toString());
                                editor.putString("phone", phone_edit.getText().toString());
                                editor.putString("name", name_edit.getText().toString());
                                editor.putString("consignee_id", serializableMap.getMap().get("consignee_id").toString());
                                editor.commit();//提交修改

                            }
                            Toast.makeText(AlterAddActivity.this, http_data.get("msg").toString(), Toast.LENGTH_LONG).show();
                            // finish runs only on success; on a server error the toast shows its
                            // msg and the form stays open for correction.
                            finish();
                        } else {
                            Toast.makeText(AlterAddActivity.this, http_data.get("msg").toString(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // Parse or cast failures are only printed; the dialog was already closed
                        // at the top of the callback.
                        e.printStackTrace();
                    }
                    break;
                default:
                    endDialog();
            }
        }
    };


    /**
     * Returns a new builder bound to this activity on each call, so each picker opening starts
     * with no items or title.
     */
    public AlertDialog.Builder createAlertDlgBuilder() {
        /* 创建Builder对象 */
        return new AlertDialog.Builder(this);
    }


    // 在Activity对象恢复的时候调用
    @InjectResume
    private void resume() {
        // Runs on every resume and only writes a line to standard output.
        System.out.println("activity生命周期会走这里哦");
    }
    private void click(View view) {
        switch (view.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.right_txt:
                toSave();
                break;
            case R.id.city_ly:
                toGetCity();
                break;
        }
    }
    /**
     * The picked index which selects both the shown name and the id from list_Region, and that id
     * is what toSave later sends.
     */
    private void toGetCity() {
        bd = createAlertDlgBuilder();
        bd.setItems(
                MainActivity2.region_names
                , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();// 关闭Dialog
                        city.setText(MainActivity2.region_names[which]);
                        region_id = MyApplication.list_Region.get(which).get("region_id").toString();
                    }
                });
        bd.setTitle("区域列表");
        bd.show();
    }


}
