/*
 * Shows one proposal ticket, chosen by the "id" intent extra. init sets up the title bar and calls
 * getData, which posts a signed request; callBack_data then fills the text fields, reply rows,
 * evaluation and status markers and up to five attachment images. Clicks send a reply (commit),
 * rate the ticket with "1" or "2" (toComment), or open other screens. When the server returns
 * status "0", both the commit and toComment callbacks call getData again, so the screen is redrawn
 * from fresh data. All three callbacks write to the same http_data field.
 */
package com.myapp.hclife.activity.community;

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
import com.myapp.hclife.utils.Contants;
import com.myapp.hclife.utils.JsonUtil;
import com.myapp.hclife.utils.Utils;
import com.myapp.lanfu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

// 提议详情

@InjectLayer(parent = R.id.common, value = R.layout.ac_proposaldetails)
public class ProposalDetailsAc extends BaseActivity {
	/**
	 * Views are static fields filled by injection, so all instances of this activity share them;
	 * the binder routes the click of each one to the private click method.
	 */
	@InjectAll(@InjectBinder(listeners = OnClick.class, method = "click"))
	static class Views {
		static LinearLayout left;
		static ImageView top_img;
		static TextView top_txt, name_txt;

		static TextView callback;
		static ImageView cai;
		static ImageView zan;
		static RelativeLayout reply_txt;
		static LinearLayout tishi_ly;
	}

	@InjectView
	LinearLayout top_ly, callback_ly, comment_ly, zan_ly, reply_ly;
	@InjectView
	EditText ed_body;
	@InjectView
	TextView ok_txt, reply_num, user_name, name, date, order_id,
			content, left_txt, left_btn, doing_txt, shensu, comment_txt,
			send_txt;
	@InjectView
	ImageView comment_img, reply_img, head_img1, head_img2, head_img3,
			head_img4, head_img5;
	/**
	 * Ticket id read in init. It is sent as ticket_id by getData and toComment, as to_id by
	 * commit, and passed on to the comment list screen.
	 */
	String id = "";

	@InjectInit
	void init() {
		// setFlags replaces the paint's whole flag set with just the underline flag rather than
		// adding to it.
		shensu.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		MyApplication.logger.s("子类的初始化");
		Views.top_txt.setVisibility(View.VISIBLE);
		Views.name_txt.setVisibility(View.VISIBLE);
		Views.name_txt.setText("提议详情");
		left_txt.setVisibility(View.VISIBLE);
		left_txt.setText("返回");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setBackgroundResource(R.drawable.back);

		// The id must be set before getData, which sends it; if the extra is absent,
		// getStringExtra returns null and overwrites the "" default.
		id = getIntent().getStringExtra("id");
		// Closed by the endDialog at the end of callBack_data, which runs on both success and
		// failure.
		showDialog(this, "数据加载中...");
		getData();
	}

	private void getData() {
		// The signature is Utils.stringTomd5 of the app name and class name joined and followed by
		// Contants.MIYAO, so the prefix must match the "app" and "class" values put below:
		// "StoreCommunity" + "GetTicketDetailTwo".
		String sign = Utils.stringTomd5("StoreCommunityGetTicketDetailTwo"
				+ Contants.MIYAO);
		// LinkedHashMap keeps the parameters in insertion order when they are handed to FastHttp.
		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		parmas.put("app", "StoreCommunity");
		parmas.put("class", "GetTicketDetailTwo");
		parmas.put("sign", sign);
		parmas.put("userid", MyApplication.getInstance().user.getUser_id());
		parmas.put("ticket_id", id);
		FastHttp.ajax(Contants.rul, parmas, callBack_data);
	}

	/** 加载图片 */
	private void setHead(ImageView img, String url) {
		MyApplication
				.getInstance()
				.imageLoader
				.displayImage(url, img,
						MyApplication.getInstance().getSmallOptions(20));
	}

	private HashMap<String, Object> http_data;
	AjaxCallBack callBack_data = new AjaxCallBack() {

		@Override
		public void callBack(ResponseEntity response) {
			// Only status 0 is parsed; any other status falls through to the endDialog after the
			// switch and leaves the screen as it was.
			switch (response.getStatus()) {
			case 0:
				try {

					http_data = JsonUtil.parseJsonFinal(response
							.getContentAsString());
					HashMap<String, Object> map_data = (HashMap<String, Object>) http_data
							.get("data");
					// A missing key makes toString throw a NullPointerException, caught below;
					// fields already set before that point keep their new values.
					date.setText(map_data.get("ctime").toString());
					name.setText(map_data.get("store_name").toString());
					order_id.setText("业务订单号：" + map_data.get("id").toString());
					content.setText(map_data.get("body").toString());
					// Values other than "true" or "false" leave top_ly's visibility unchanged;
					// is_allow_reply below follows the same rule for callback_ly.
					if (map_data.get("is_show_status").toString()
							.equals("true")) {
						top_ly.setVisibility(View.VISIBLE);
					} else if (map_data.get("is_show_status").toString()
							.equals("false")) {
						top_ly.setVisibility(View.GONE);

					}
					if (map_data.get("is_allow_reply").toString()
							.equals("true")) {
						callback_ly.setVisibility(View.VISIBLE);
					} else if (map_data.get("is_allow_reply").toString()
							.equals("false")) {
						callback_ly.setVisibility(View.GONE);

					}
					reply_img.setVisibility(View.VISIBLE);
					Views.reply_txt.setVisibility(View.VISIBLE);
					// Replies are drawn only when the reply value has a non-empty string form; if
					// that value is not a list, the cast throws into the catch.
					if (map_data.get("reply").toString().length() > 0) {
						reply_num.setText("互动回复("
								+ map_data.get("nums_reply") + ")");
						ArrayList<HashMap<String, Object>> list_reply = (ArrayList<HashMap<String, Object>>) map_data
								.get("reply");
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						// Clearing old rows matters because getData runs again after each reply or
						// rating; without it, every reload would append the replies a second time.
						reply_ly.removeAllViews();
						for (int i = 0; i < list_reply.size(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map = list_reply.get(i);
							// "true" rows use the item_user_comment layout and "false" rows use
							// item_community_com; any other value adds no row.
							if (map.get("is_author").equals("true")) {
								View view = inflater.inflate(
										R.layout.item_user_comment, null);
								ImageView head_img = (ImageView) view
										.findViewById(R.id.head_img);
								TextView name = (TextView) view
										.findViewById(R.id.name);
								TextView time = (TextView) view
										.findViewById(R.id.time);
								TextView content = (TextView) view
										.findViewById(R.id.content);
								name.setText(map.get("nickname").toString());
								time.setText(map.get("ctime").toString());
								content.setText(map.get("body").toString());
								// With an empty avatar the layout's own image stays, since no load
								// is started.
								if (map.get("avatar").toString().length() > 0) {
									MyApplication
											.getInstance()
											.imageLoader
											.displayImage(
													map.get("avatar")
															.toString(),
													head_img,
													MyApplication.getInstance()
															.getSmallOptions(90));
								}
								reply_ly.addView(view);
							} else if (map.get("is_author").equals("false")) {
								View view = inflater.inflate(
										R.layout.item_community_com, null);
								ImageView head_img = (ImageView) view
										.findViewById(R.id.head_img);
								TextView name = (TextView) view
										.findViewById(R.id.name);
								TextView time = (TextView) view
										.findViewById(R.id.time);
								TextView content = (TextView) view
										.findViewById(R.id.content);
								name.setText(map.get("nickname").toString());
								time.setText(map.get("ctime").toString());
								content.setText(map.get("body").toString());
								if (map.get("avatar").toString().length() > 0) {
									MyApplication
											.getInstance()
											.imageLoader
											.displayImage(
													map.get("avatar")
															.toString(),
													head_img,
													MyApplication.getInstance()
															.getSmallOptions(90));
								}
								reply_ly.addView(view);
							}
						}
					}
					// evaluate_result "0" shows the proposal prompt, while "1" and "2" show the
					// good or bad marker with its label and hide the rating bar. The status block
					// below runs afterwards and can override tishi_ly and comment_ly, so this
					// order decides the final visibility.
					if (map_data.get("evaluate_result").toString().equals("0")) {
						Views.tishi_ly.setVisibility(View.VISIBLE);
					} else if (map_data.get("evaluate_result").toString()
							.equals("1")) {
						zan_ly.setVisibility(View.VISIBLE);
						comment_img.setBackgroundResource(R.drawable.good);
						comment_txt.setText("赞");
						comment_ly.setVisibility(View.GONE);
					} else if (map_data.get("evaluate_result").toString()
							.equals("2")) {
						zan_ly.setVisibility(View.VISIBLE);
						comment_img.setBackgroundResource(R.drawable.bad);
						comment_txt.setText("踩");
						comment_ly.setVisibility(View.GONE);
					}
					// Status "0", "1" and "2" each highlight one step label (send_txt, ok_txt,
					// doing_txt) in darkorange.
					if (map_data.get("status").toString().equals("0")) {
						send_txt.setTextColor(getResources().getColor(
								R.color.darkorange));
						Views.tishi_ly.setVisibility(View.GONE);
						comment_ly.setVisibility(View.GONE);
					} else if (map_data.get("status").toString().equals("1")) {
						ok_txt.setTextColor(getResources().getColor(
								R.color.darkorange));
						// equals is called on the parsed Object, so this holds only when userid
						// came back as a String equal to the logged-in user's id; only that user
						// gets the rating bar, and only while evaluate_result is "0".
						if (map_data.get("userid").equals(
								MyApplication.getInstance().user.getUser_id())) {
							if (map_data.get("evaluate_result").toString()
									.equals("0")) {
								comment_ly.setVisibility(View.VISIBLE);
								Views.tishi_ly.setVisibility(View.VISIBLE);
							} else {
								comment_ly.setVisibility(View.GONE);
								Views.tishi_ly.setVisibility(View.VISIBLE);
							}
						} else {
							comment_ly.setVisibility(View.GONE);
							Views.tishi_ly.setVisibility(View.GONE);
						}

					} else if (map_data.get("status").toString().equals("2")) {
						doing_txt.setTextColor(getResources().getColor(
								R.color.darkorange));
						comment_ly.setVisibility(View.GONE);
						Views.tishi_ly.setVisibility(View.GONE);
					}

					ArrayList<HashMap<String, Object>> list_attachments = (ArrayList<HashMap<String, Object>>) map_data
							.get("attachments");
					// Attachments fill head_img1 to head_img5 in order, and entries past the fifth
					// are ignored. For example, three attachments make images 1 to 3 visible and
					// leave images 4 and 5 as the layout set them.
					for (int i = 0; i < list_attachments.size(); i++) {
						if (i == 0) {
							head_img1.setVisibility(View.VISIBLE);
							setHead(head_img1, list_attachments.get(i)
									.get("filepath").toString());
						} else if (i == 1) {
							head_img2.setVisibility(View.VISIBLE);
							setHead(head_img2, list_attachments.get(i)
									.get("filepath").toString());
						} else if (i == 2) {
							head_img3.setVisibility(View.VISIBLE);
							setHead(head_img3, list_attachments.get(i)
									.get("filepath").toString());
						} else if (i == 3) {
							head_img4.setVisibility(View.VISIBLE);
							setHead(head_img4, list_attachments.get(i)
									.get("filepath").toString());
						} else if (i == 4) {
							head_img5.setVisibility(View.VISIBLE);
							setHead(head_img5, list_attachments.get(i)
									.get("filepath").toString());
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					endDialog();
				}
				break;

			default:
				break;
			}
			// Runs after every response status, closing the dialog from init and also the one left
			// open by a successful commit or rating.
			endDialog();
		}

		@Override
		public boolean stop() {
			return false;
		}
	};

	private void click(View view) {
		switch (view.getId()) {
		case R.id.callback:
			// Input that is blank after trimming sends nothing; commit trims the body in the same
			// way.
			if (ed_body.getText().toString().trim().length() > 0) {
				commit();
			}
			break;
		case R.id.reply_txt:
			startActivity(new Intent(ProposalDetailsAc.this,
					ProposalCommentListAc.class).putExtra("id", id));
			break;
		// "1" and "2" are the same evaluate_result codes that callBack_data turns into the good
		// and bad markers.
		case R.id.zan:
			toComment("1");
			break;
		case R.id.cai:
			toComment("2");
			break;
		case R.id.tishi_ly:// 提议
			startActivity(new Intent(ProposalDetailsAc.this,
					ToProposalAc.class).putExtra("title_name", "提议"));
			break;
		case R.id.left:
			finish();
			break;
		}
	}

	// 提议回复 提交
	private void commit() {
		// On success this dialog is not closed here: it stays open through the getData reload and
		// is closed by callBack_data.
		showDialog(this, "数据加载中...");
		String sign = Utils.stringTomd5("StoreCommunityReplyTicket"
				+ Contants.MIYAO);
		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		parmas.put("app", "StoreCommunity");
		parmas.put("class", "ReplyTicket");
		parmas.put("sign", sign);
		parmas.put("to_id", id);
		parmas.put("body", ed_body.getText().toString().trim());
		parmas.put("userid", MyApplication.getInstance().user.getUser_id());
		FastHttp.ajax(Contants.rul, parmas, callBack_commit);
	}

	AjaxCallBack callBack_commit = new AjaxCallBack() {

		@Override
		public void callBack(ResponseEntity response) {
			switch (response.getStatus()) {
			case 0:
				try {
					http_data = JsonUtil.parseJsonFinal(response
							.getContentAsString());
					// On "0" the input is cleared and the ticket is reloaded; any other status
					// closes the dialog and shows the server's msg text.
					if (http_data.get("status").equals("0")) {
						ed_body.setText("");
						getData();
					} else {
						endDialog();
						Toast.makeText(ProposalDetailsAc.this,
								http_data.get("msg").toString(),
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					endDialog();
				}
				break;

			// A failed transport status closes the dialog without any message to the user.
			default:
				endDialog();
				break;
			}
		}

		@Override
		public boolean stop() {
			return false;
		}
	};

	// 评价
	private void toComment(String evaluate_result) {
		showDialog(this, "数据加载中...");
		String sign = Utils.stringTomd5("StoreCommunityEvaluateTicket"
				+ Contants.MIYAO);
		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		parmas.put("app", "StoreCommunity");
		parmas.put("class", "EvaluateTicket");
		parmas.put("sign", sign);
		parmas.put("ticket_id", id);
		parmas.put("evaluate_result", evaluate_result);
		parmas.put("userid", MyApplication.getInstance().user.getUser_id());
		FastHttp.ajax(Contants.rul, parmas, callBackComment);
	}

	AjaxCallBack callBackComment = new AjaxCallBack() {

		@Override
		public void callBack(ResponseEntity response) {
			switch (response.getStatus()) {
			case 0:
				try {
					http_data = JsonUtil.parseJsonFinal(response
							.getContentAsString());
					// On success, getData reloads the ticket so the new rating marker is drawn;
					// otherwise the server's msg is shown.
					if (http_data.get("status").equals("0")) {
						getData();
					} else {
						endDialog();
						Toast.makeText(ProposalDetailsAc.this,
								http_data.get("msg").toString(),
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					endDialog();
				}
				break;

			default:
				endDialog();
				break;
			}
		}

		@Override
		public boolean stop() {
			return false;
		}
	};
}
