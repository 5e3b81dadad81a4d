/*
 * Shows one repair ticket, identified by the "id" intent extra, and lets the user rate it or reply
 * to it. init opens a loading dialog and calls getData, whose callback fills the header fields,
 * rebuilds the reply list, sets the rating and progress views from evaluate_result and status, and
 * shows up to five attachment images. Rating through toComment and replying through commit each
 * post to the same endpoint and, on server success, call getData again, leaving the loading dialog
 * open until that reload closes it. The http_data field is overwritten by whichever callback ran
 * last, and status is kept for the reply list screen.
 */
package com.myapp.hclife.activity.my;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.AjaxCallBack;
import com.android.pc.ioc.internet.FastHttp;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.myapp.hclife.BaseActivity;
import com.myapp.hclife.MyApplication;
import com.myapp.hclife.activity.community.ToFeedbackActivity;
import com.myapp.hclife.activity.community.ReplyListAc;
import com.myapp.hclife.utils.Contants;
import com.myapp.hclife.utils.JsonUtil;
import com.myapp.hclife.utils.Utils;
import com.myapp.lanfu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 报修详情
 */
@InjectLayer(parent = R.id.common, value = R.layout.activity_feedbackdetails)
public class FeedbackDetailsAc extends BaseActivity {

    /**
     * The binder routes clicks on these statically held views to click(View); the rating icons,
     * the reply link, the send button and the hint area all go through it.
     */
    @InjectAll(@InjectBinder(listeners = OnClick.class, method = "click"))
    static class Views {
        static TextView name_txt;
        static ImageView top_img;
        static LinearLayout tishi_ly;
        static RelativeLayout reply_txt;
        static ImageView cai;
        static ImageView zan;
        static TextView callback;
        static LinearLayout left;
        static TextView top_txt;

    }

    /**
     * Replaced in init by the intent extra and sent as ticket_id or to_id by every request this
     * screen makes.
     */
    String id = "";
    /**
     * Holds the ticket status as last loaded; stays "0" until getData succeeds and is handed to
     * ReplyListAc when the reply link is tapped.
     */
    String status = "0";

    @InjectView
    TextView left_txt;
    @InjectView
    TextView left_btn;
    @InjectView
    TextView name;
    @InjectView
    TextView send_txt;
    @InjectView
    TextView ok_txt;
    @InjectView
    TextView doing_txt;
    @InjectView
    TextView date;
    @InjectView
    TextView order_id;
    @InjectView
    TextView content;
    @InjectView
    TextView shensu;
    @InjectView
    TextView reply_num;
    @InjectView
    LinearLayout callback_ly;//回访
    @InjectView
    LinearLayout zan_ly;//评论
    @InjectView
    LinearLayout comment_ly;
    @InjectView
    TextView comment_txt;//评论文字
    @InjectView
    ImageView comment_img;//评论后的图标
    @InjectView
    LinearLayout reply_ly;//回复的
    @InjectView
    EditText ed_body;
    @InjectView
    ImageView head_img1;
    @InjectView
    ImageView head_img2;
    @InjectView
    ImageView head_img3;
    @InjectView
    ImageView head_img4;
    @InjectView
    ImageView head_img5;

    @InjectInit
    void init() {
        // Sets the paint's underline flag so this label is drawn underlined.
        shensu.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        MyApplication.logger.s("子类的初始化");
        Views.top_txt.setVisibility(View.VISIBLE);

        Views.name_txt.setVisibility(View.VISIBLE);
        Views.name_txt.setText("报修详情");

        left_txt.setVisibility(View.VISIBLE);
        left_txt.setText("返回");
        left_btn.setVisibility(View.VISIBLE);
        left_btn.setBackgroundResource(R.drawable.back);
        id = this.getIntent().getStringExtra("id");
        // The dialog opened here is closed by callBack_data once the first load finishes.
        showDialog(this, "数据加载中...");
        getData();
    }

    private HashMap<String, Object> http_data;

    private void getData() {
        // The sign is Utils.stringTomd5 over the app and class names joined with Contants.MIYAO,
        // so it depends only on the action, not on the ticket.
        String c = "StoreCommunityGetTicketDetailOne" + Contants.MIYAO;
        String sign = Utils.stringTomd5(c);
        LinkedHashMap<String, String> parmas2 = new LinkedHashMap<String, String>();
        parmas2.put("app", "StoreCommunity");
        parmas2.put("class", "GetTicketDetailOne");
        parmas2.put("sign", sign);
        parmas2.put("userid", MyApplication.getInstance().user.getUser_id());
        parmas2.put("ticket_id", id);
        FastHttp.ajax(Contants.rul, parmas2, callBack_data);

    }

    //定义了一个ajax的回调函数
    AjaxCallBack callBack_data = new AjaxCallBack() {

        @Override
        public boolean stop() {
            return false;
        }

        @Override
        public void callBack(ResponseEntity response) {
            switch (response.getStatus()) {
                case 0:
                    try {
                        http_data= new JsonUtil().parseJsonFinal(response.getContentAsString());
                        // All detail fields sit under the "data" key; a missing key throws on
                        // toString, which the catch below prints before closing the dialog.
                        HashMap<String, Object> map_data = (HashMap<String, Object>) http_data.get("data");
                        status=map_data.get("status").toString();
                        date.setText(map_data.get("ctime").toString());
                        name.setText(map_data.get("store_name").toString());
                        order_id.setText("业务订单号：" + map_data.get("id").toString());
                        content.setText(map_data.get("body").toString());
                        // reply is tested through its string form first: an empty string means no
                        // replies and skips this block, leaving any earlier list and count on
                        // screen; otherwise it is cast to a list of reply maps.
                        if (map_data.get("reply").toString().length()>0){
                            ArrayList<HashMap<String, Object>> list_reply = (ArrayList<HashMap<String, Object>>) map_data.get("reply");
                            if (list_reply.size() > 0) {
                                reply_num.setText("物业回复(" + list_reply.size() + ")");
                            } else {
                                reply_num.setText("物业回复(0)");
                            }
                            LayoutInflater inflater = (LayoutInflater) getSystemService
                                    (Context.LAYOUT_INFLATER_SERVICE);
                            // Clearing first keeps a reload after rating or replying from adding a
                            // second copy of every reply row.
                            reply_ly.removeAllViews();
                            for (int i = 0; i < list_reply.size(); i++) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map = list_reply.get(i);
                                // user_group_id "1" uses the user comment layout and "3" the
                                // community layout; any other group is skipped, so the count set
                                // above can be larger than the number of rows shown.
                                if (map.get("user_group_id").equals("1")) {
                                    View item = inflater.inflate(R.layout.item_user_comment, null);
                                    ImageView head_img = (ImageView) item.findViewById(R.id.head_img);
                                    TextView name = (TextView) item.findViewById(R.id.name);
                                    TextView time = (TextView) item.findViewById(R.id.time);
                                    TextView content = (TextView) item.findViewById(R.id.content);

                                    name.setText(map.get("nickname").toString());
                                    time.setText(map.get("ctime").toString());
                                    content.setText(map.get("body").toString());
                                    // The avatar loads only for a non-empty URL; otherwise the
                                    // image view keeps what the layout gives it.
                                    if (map.get("avatar").toString().length()>0){
                                        MyApplication.getInstance().imageLoader.displayImage(map.get("avatar").toString(), head_img, MyApplication.getInstance().getSmallOptions(90));
                                    }
                                    reply_ly.addView(item);
                                } else if (map.get("user_group_id").equals("3")) {
                                    View item = inflater.inflate(R.layout.item_community_com, null);
                                    ImageView head_img = (ImageView) item.findViewById(R.id.head_img);
                                    TextView name = (TextView) item.findViewById(R.id.name);
                                    TextView time = (TextView) item.findViewById(R.id.time);
                                    TextView content = (TextView) item.findViewById(R.id.content);
                                    name.setText(map.get("nickname").toString());
                                    time.setText(map.get("ctime").toString());
                                    content.setText(map.get("body").toString());
                                    if (map.get("avatar").toString().length()>0){
                                        MyApplication.getInstance().imageLoader.displayImage(map.get("avatar").toString(), head_img, MyApplication.getInstance().getSmallOptions(90));
                                    }
                                    reply_ly.addView(item);
                                }
                            }
                        }

                       //如果尚未评价

                          if (map_data.get("evaluate_result").toString().equals("0")){
                        //提示投诉处可见
                              Views.tishi_ly.setVisibility(View.VISIBLE);
                          }else if (map_data.get("evaluate_result").toString().equals("1")){
                              // Values "1" and "2" both show zan_ly with a label and hide the
                              // rating buttons, differing only in icon and text; "0" instead shows
                              // tishi_ly.
                              zan_ly.setVisibility(View.VISIBLE);
                              comment_img.setBackgroundResource(R.drawable.good);
                              comment_txt.setText("已赞");
                              comment_ly.setVisibility(View.GONE);
                          }else if (map_data.get("evaluate_result").toString().equals("2")){
                              zan_ly.setVisibility(View.VISIBLE);
                              comment_img.setBackgroundResource(R.drawable.bad);
                              comment_txt.setText("已踩");
                              comment_ly.setVisibility(View.GONE);
                          }
                        // 0发送 1完了 2受理中
                        if (map_data.get("status").toString().equals("0")){
                         // This status block runs after the rating block and overrides tishi_ly
                         // and comment_ly: with status "2" and evaluate_result "0", tishi_ly is
                         // first shown and then hidden here. Status "0" and "2" show callback_ly
                         // for replying; only status "1" shows the rating buttons, and only while
                         // evaluate_result is "0".
                         send_txt.setTextColor(FeedbackDetailsAc.this.getResources().getColor(R.color.darkorange));
                            callback_ly.setVisibility(View.VISIBLE);
                            Views.tishi_ly.setVisibility(View.GONE);
                            comment_ly.setVisibility(View.GONE);
                        }else if (map_data.get("status").toString().equals("1")){
                            ok_txt.setTextColor(FeedbackDetailsAc.this.getResources().getColor(R.color.darkorange));
                            callback_ly.setVisibility(View.GONE);
                            if (map_data.get("evaluate_result").toString().equals("0")){
                                comment_ly.setVisibility(View.VISIBLE);
                                Views.tishi_ly.setVisibility(View.VISIBLE);
                            }else {
                                comment_ly.setVisibility(View.GONE);
                                Views.tishi_ly.setVisibility(View.VISIBLE);
                            }
                        }else if (map_data.get("status").toString().equals("2")){
                            doing_txt.setTextColor(FeedbackDetailsAc.this.getResources().getColor(R.color.darkorange));
                            callback_ly.setVisibility(View.VISIBLE);
                            comment_ly.setVisibility(View.GONE);
                            Views.tishi_ly.setVisibility(View.GONE);
                        }
                        //显示图片
                        ArrayList<HashMap<String, Object>> list_attachments = (ArrayList<HashMap<String, Object>>) map_data.get("attachments");
                        // Attachment i goes to head_img(i+1); with seven attachments the first
                        // five are shown and the rest skipped. Image views are only ever made
                        // visible here, never hidden again.
                        for (int i=0;i<list_attachments.size();i++){
                            if (i==0){
                                head_img1.setVisibility(View.VISIBLE);
                                setHead(head_img1,list_attachments.get(i).get("filepath").toString());
                            }else if (i==1){
                                head_img2.setVisibility(View.VISIBLE);
                                setHead(head_img2,list_attachments.get(i).get("filepath").toString());
                            }else if (i==2){
                                head_img3.setVisibility(View.VISIBLE);
                                setHead(head_img3,list_attachments.get(i).get("filepath").toString());
                            }else if (i==3){
                                head_img4.setVisibility(View.VISIBLE);
                                setHead(head_img4,list_attachments.get(i).get("filepath").toString());
                            }else if (i==4){
                                head_img5.setVisibility(View.VISIBLE);
                                setHead(head_img5,list_attachments.get(i).get("filepath").toString());
                            }
                        }

                        // Leaves the switch so the endDialog after it closes the loading dialog; a
                        // non-zero response status also reaches that same call.
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        endDialog();
                    }


            }
            endDialog();
        }
    };

    /**
     * Attachment thumbnails use getSmallOptions(20), while reply avatars use getSmallOptions(90).
     */
    private void setHead(ImageView img,String url) {
        MyApplication.getInstance().imageLoader.displayImage(url, img, MyApplication.getInstance().getSmallOptions(20));

    }

    private void click(View view) {
        switch (view.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.zan:
                // The "1" and "2" sent here are the same codes the detail callback reads back from
                // evaluate_result to pick the icon and label.
                toComment("1");
                break;
            case R.id.cai:
                toComment("2");
                break;
            case R.id.tishi_ly:
                startActivity(new Intent(this,ToFeedbackActivity.class));
                break;
            case R.id.reply_txt:
                // The current status goes along with the ticket id, so ReplyListAc gets the value
                // from the most recent successful load.
                startActivity(new Intent(this, ReplyListAc.class).
                        putExtra("id", id)
                        .putExtra("status",status));
                break;
            case R.id.callback:
                // Blank or whitespace-only text is ignored without any message.
                if (ed_body.getText().toString().trim().length()>0){
                    commit();
                }
                break;

        }
    }

    private void toComment(String evaluate_result) {
        showDialog(this, "数据加载中...");
        String c = "StoreCommunityEvaluateTicket" + Contants.MIYAO;
        String sign = Utils.stringTomd5(c);
        LinkedHashMap<String, String> parmas2 = new LinkedHashMap<String, String>();
        parmas2.put("app", "StoreCommunity");
        parmas2.put("class", "EvaluateTicket");
        parmas2.put("sign", sign);
        // The rating is tied to the ticket through ticket_id and to the user through userid.
        parmas2.put("ticket_id", id);
        parmas2.put("evaluate_result", evaluate_result);
        parmas2.put("userid", MyApplication.getInstance().user.getUser_id());
        FastHttp.ajax(Contants.rul, parmas2, callBackComment);
    }
    //定义了一个ajax的回调函数
    AjaxCallBack callBackComment = new AjaxCallBack() {

        @Override
        public boolean stop() {
            return false;
        }

        @Override
        public void callBack(ResponseEntity response) {
            switch (response.getStatus()) {
                case 0:
                    try {
                        http_data= new JsonUtil().parseJsonFinal(response.getContentAsString());
                        // On success getData runs without closing the dialog, so one dialog spans
                        // both the rating request and the reload; only a server error or a parse
                        // failure closes it here.
                        if (http_data.get("status").equals("0")){
                            getData();
                        }else {
                            endDialog();
                            Toast.makeText(FeedbackDetailsAc.this, http_data.get("msg").toString(),Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        endDialog();
                    }

                break;
            default:
                endDialog();
            }
        }
    };

    private void commit() {
        showDialog(this, "数据加载中...");
        String c = "StoreCommunityReplyTicket" + Contants.MIYAO;
        String sign = Utils.stringTomd5(c);
        LinkedHashMap<String, String> parmas2 = new LinkedHashMap<String, String>();
        parmas2.put("app", "StoreCommunity");
        parmas2.put("class", "ReplyTicket");
        parmas2.put("sign", sign);
        // The reply targets the ticket through to_id, not ticket_id as the other requests do; body
        // is trimmed the same way the send check in click trims it.
        parmas2.put("to_id", id);
        parmas2.put("body", ed_body.getText().toString().trim());
        parmas2.put("userid", MyApplication.getInstance().user.getUser_id());
        FastHttp.ajax(Contants.rul, parmas2, callBack_commit);
    }

    //定义了一个ajax的回调函数
    AjaxCallBack callBack_commit = new AjaxCallBack() {

        @Override
        public boolean stop() {
            return false;
        }

        @Override
        public void callBack(ResponseEntity response) {

            switch (response.getStatus()) {
                case 0:
                    try {
                        http_data= new JsonUtil().parseJsonFinal(response.getContentAsString());
                        if (http_data.get("status").equals("0")){
                            // The input is cleared only after the server accepts the reply, so a
                            // rejected reply stays in the box for another try.
                            ed_body.setText("");
                            getData();
                        }else {
                            endDialog();
                            Toast.makeText(FeedbackDetailsAc.this, http_data.get("msg").toString(),Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        endDialog();
                    }
                    break;
                default:
                    endDialog();
            }
        }
    };
}
