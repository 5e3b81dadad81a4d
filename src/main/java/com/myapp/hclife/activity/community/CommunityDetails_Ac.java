/*
 * Shows one community's detail screen. On init it reads the store id from the launching intent and
 * requests the detail record; that callback fills the header fields, adds one row per ticket, then
 * starts a second request for advert images. The advert callback passes its list to setData, which
 * builds one pager page per image, up to five thumbnails, and a background thread that posts page
 * indices every 3000 ms to a Handler on the main thread. Touch handling, page selection and
 * onDestroy steer that thread through the shared volatile flags and currentItem.
 */
package com.myapp.hclife.activity.community;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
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
import com.myapp.hclife.MyApplication;
import com.myapp.hclife.activity.ActivityAc;
import com.myapp.hclife.activity.my.LoginActivity;
import com.myapp.hclife.adapter.MyPagerAdapter;
import com.myapp.hclife.utils.Contants;
import com.myapp.hclife.utils.JsonUtil;
import com.myapp.hclife.utils.LoginUtils;
import com.myapp.hclife.utils.Utils;
import com.myapp.hclife.view.ViewPager;
import com.myapp.lanfu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 社区详情
 * 
 */
@InjectLayer(parent = R.id.common, value = R.layout.ac_community_details)
public class CommunityDetails_Ac extends BaseActivity {
	@InjectView
	TextView left_btn, left_txt, name, type, tel_phone, add_txt, info;
	@InjectView
	LinearLayout img_ly1, img_ly2, img_ly3, img_ly4, img_ly5, comment_ly,
			small_img_ly;
	@InjectView
	private ImageView image1, image2, image3,image4,image5;
	ImageLoader loader;
	DisplayImageOptions options;
	/**
	 * Starts empty until init reads the "id" extra. It is sent as store_id with both requests and
	 * passed on by every navigation branch in click.
	 */
	String str_store_id = "";
	/**
	 * Holds the parsed advert response; its "data" entry becomes list when non-empty.
	 */
	private HashMap<String, Object> http_data;
	private MyPagerAdapter mFramePageAdapter;
	private ArrayList<View> mFramePageViews;
    @InjectView  
    private ViewPager viewpager;
    /**
     * Indexed by page position and sized to the advert count in setData; the page-change listener
     * walks it to move the highlight.
     */
    private LinearLayout[] imageViews = null;
    ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();//服务器返回的数据
	/**
	 * Views.name_txt is a static field of Views, so this method relies on the injection having
	 * filled it before it runs.
	 */
	@InjectInit
	void init() {
		MyApplication.logger.s("子类的初始化");
		loader = MyApplication.getInstance().imageLoader;
		Views.name_txt.setVisibility(View.VISIBLE);
		Views.name_txt.setText("社区详情");
		left_txt.setVisibility(View.VISIBLE);
		left_txt.setText("返回");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setBackgroundResource(R.drawable.back);
		str_store_id = getIntent().getStringExtra("id");
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();
	    // Created here, before any request, because setData later appends one page per advert to
	    // this list.
	    mFramePageViews = new ArrayList<View>();

		// Starts the chain getDetails, callBack_details, getImages, callBack_data, setData; the
		// loading dialog opened here stays up until the advert callback finishes.
		getDetails();
	}

	/***
	 * 获取详情数据
	 */
	private void getDetails() {
		showDialog(CommunityDetails_Ac.this, "数据加载中...");
		// The sign is Utils.stringTomd5 applied to the app value and class value joined together,
		// followed by Contants.MIYAO, so changing "app" or "class" below also requires changing
		// this string.
		String strSign =Utils.stringTomd5("StoreCommunityGetDetail" + Contants.MIYAO);

		// LinkedHashMap keeps the parameters in the order they are put.
		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		parmas.put("app", "StoreCommunity");
		parmas.put("class", "GetDetail");
		parmas.put("sign", strSign);
		parmas.put("store_id", str_store_id);
		parmas.put("userid", MyApplication.getInstance().user.getUser_id());
		FastHttp.ajax(Contants.rul, parmas, callBack_details);
	}
	/**
	 * Only status 0 is parsed; any other status closes the dialog in the default branch.
	 */
	AjaxCallBack callBack_details = new AjaxCallBack() {

		@Override
		public void callBack(ResponseEntity response) {
			switch (response.getStatus()) {
			case 0:
				try {
					JSONObject json = new JSONObject(
							response.getContentAsString());
					// The body's own "status" field must be the string "0"; otherwise its "msg" is
					// shown and the dialog closed.
					if (json.getString("status").equals("0")) {
						JSONObject json_data = new JSONObject(json.getString("data"));
						// getJSONArray throws when "tickets" is absent or not an array; the catch
						// below then closes the dialog and skips the header fields and advert
						// request.
						if(json_data.getJSONArray("tickets").length()>0){
							final JSONArray array = new JSONArray(json_data.getString("tickets"));
							LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							for (int i = 0; i < array.length(); i++) {
								final JSONObject json_comments = (JSONObject)array.get(i);
								// Each ticket gets its own inflated row, added in array order to
								// comment_ly, so a body with 3 tickets adds 3 rows.
								View com_view = inflater.inflate(R.layout.item_community_com, null);
								ImageView head_img = (ImageView)com_view.findViewById(R.id.head_img);
								TextView name = (TextView)com_view.findViewById(R.id.name);
								TextView time = (TextView)com_view.findViewById(R.id.time);
								TextView content = (TextView)com_view.findViewById(R.id.content);
								// The ticket's "id" is read when the row is clicked, not when it
								// is built; a missing id only prints the JSONException.
								com_view.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										try {
											startActivity(new Intent(CommunityDetails_Ac.this,ProposalDetailsAc.class).putExtra("id", json_comments.getString("id")));
										} catch (JSONException e) {
											e.printStackTrace();
										}
										
									}
								});
								name.setText(json_comments.getString("nickname"));
								time.setText(json_comments.getString("ctime"));
								content.setText(json_comments.getString("body"));
								// The avatar is loaded only for a non-empty URL; otherwise
								// head_img keeps its layout default.
								if(json_comments.getString("avatar").length()>0){
									loader.displayImage(json_comments.getString("avatar"), head_img, MyApplication.getInstance().getSmallOptions(90));
								}
								comment_ly.addView(com_view);
							}
						}
						
						info.setText(json_data.getString("body"));
				        // This name is the activity field; the loop's local name TextView is out
				        // of scope here.
				        name.setText(json_data.getString("store_name"));
				        type.setText(json_data.getString("category_name"));
				        tel_phone.setText(json_data.getString("tel"));
				        add_txt.setText(json_data.getString("address"));
				        // On success the dialog is not closed here; the advert callback closes it
				        // when the second request returns.
				        getImages();//获取广告图
						
					} else {
						endDialog();
						Toast.makeText(CommunityDetails_Ac.this,
								json.getString("msg").toString(),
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

		public boolean stop() {
			return false;
		}
	};
    
	private void setData() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One thumbnail slot per image, but only five thumbnail layouts exist: from the sixth image
        // on the slot stays null and is skipped below.
        imageViews = new LinearLayout[list.size()];
        
        for (int i = 0; i < list.size(); i++) {
        	View frameView = inflater.inflate(R.layout.transparent_layer_image, null);
        	// A final copy of i is needed so each click listener remembers its own page index.
        	final int position = i;
        	frameView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String url = list.get(position).get("link_url").toString();
					startActivity(new Intent(CommunityDetails_Ac.this,ActivityAc.class).putExtra("url", url));
				}
			});
        	initFramePagerView(frameView,  list.get(i).get("image").toString());
        	mFramePageViews.add(frameView);
        	// Thumbnail i shows the same image as page i. Only the first one gets the check_in
        	// highlight, because page 0 is shown first and no page-selected event fires for it.
        	if(i==0){
        		imageViews[i] = img_ly1;
        		img_ly1.setVisibility(View.VISIBLE);
        		MyApplication.app.imageLoader.displayImage(list.get(i).get("image").toString(), image1,
        				MyApplication.app.getSmallOptions(0));
        		img_ly1.setBackgroundColor(getResources().getColor(R.color.check_in));
        	}else if(i==1){
        		imageViews[i] = img_ly2;
        		img_ly2.setVisibility(View.VISIBLE);
        		MyApplication.app.imageLoader.displayImage(list.get(i).get("image").toString(), image2,
        				MyApplication.app.getSmallOptions(0));
        	}else if(i==2){
        		imageViews[i] = img_ly3;
        		img_ly3.setVisibility(View.VISIBLE);
        		MyApplication.app.imageLoader.displayImage(list.get(i).get("image").toString(), image3,
        				MyApplication.app.getSmallOptions(0));
        	}else if(i==3){
        		imageViews[i] = img_ly4;
        		img_ly4.setVisibility(View.VISIBLE);
        		MyApplication.app.imageLoader.displayImage(list.get(i).get("image").toString(), image4,
        				MyApplication.app.getSmallOptions(0));
        	}else if(i==4){
        		imageViews[i] = img_ly5;
        		img_ly5.setVisibility(View.VISIBLE);
        		MyApplication.app.imageLoader.displayImage(list.get(i).get("image").toString(), image5,
        				MyApplication.app.getSmallOptions(0));
        	}
        	
        	if (imageViews[i] != null) imageViews[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					viewpager.setCurrentItem(position);
				}
			});
        	
        }
        // The adapter is built once, after every page has been added.
        mFramePageAdapter = new MyPagerAdapter(mFramePageViews);
        viewpager.setAdapter(mFramePageAdapter);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Copying the selected page into currentItem makes the rotation continue from a
				// manually chosen page: after tapping the second thumbnail, the next post shows
				// page 1, then 2.
				currentItem = position;
                for (int i = 0; i < imageViews.length; i++) {
                	if (imageViews[i] == null) continue;
                	if (position == i) {
            			imageViews[i].setBackgroundColor(getResources().getColor(R.color.check_in));
                    } else {
                    	imageViews[i].setBackgroundColor(getResources().getColor(R.color.transparent));
                    }
                }			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
        
        viewpager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN and MOVE pause the rotation; UP and every other action resume it.
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // 触摸时暂停自动轮播
                    isContinue = false;
                    break;
                case MotionEvent.ACTION_UP:
                    // 松开后恢复自动轮播
                    isContinue = true;
                    break;
                default:
                    isContinue = true;
                    break;
                }
                // Returning false leaves the event unconsumed, so the pager still handles swipes
                // itself.
                return false;
            }
        });
        
		// The rotation thread runs until onDestroy clears isRunning. It only advances while
		// isContinue is true; when false it spins without sleeping.
		new Thread(new Runnable() {
	         public void run() {
	             while (isRunning) {
	                 if (isContinue) {
	                     // The page index travels as Message.what, and handleMessage applies it on
	                     // the main thread; the pager must not be changed from this worker thread.
	                     viewHandler.sendEmptyMessage(currentItem);
	                     // Wraps the index so the carousel cycles; with 3 images it posts 0, 1, 2,
	                     // 0, and so on. imageViews.length is never zero here because setData runs
	                     // only when the advert list is non-empty.
	                     currentItem = (currentItem + 1) % imageViews.length;
	                         try {
	                             Thread.sleep(3000);
	                         } catch (InterruptedException e) {
	                             e.printStackTrace();
	                         }
	                 }
	             }
	         }

	     }).start();
    }
	 /**
	  * Written on the main thread (touch listener, page changes, onDestroy) and read by the
	  * rotation thread, hence volatile.
	  */
	 private volatile boolean isContinue = true, isRunning = true;
	 private volatile int currentItem = 0;
	 /**
	  * The no-argument Handler binds to the Looper of the thread creating the activity, so
	  * handleMessage runs on the main thread.
	  */
	 private final Handler viewHandler = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
		    	viewpager.setCurrentItem(msg.what);
		        super.handleMessage(msg);
		    }
	 };	 
    /*
     * 绑定圖片url
     */
    public void initFramePagerView(View frameView, String url) {
        // R.id.image must exist in transparent_layer_image, since every page is inflated from that
        // layout.
        ImageView originalImage = (ImageView) frameView.findViewById(R.id.image);
        MyApplication.app.imageLoader.displayImage(url, originalImage,
                MyApplication.app.getBigOptions(0));
    }
	/***
	 * 获取广告图
	 */
	private void getImages() {
		// Same signing scheme as getDetails, with the GetAdvert class name in the hashed string.
		String strSign =Utils.stringTomd5("StoreCommunityGetAdvert" + Contants.MIYAO);

		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		parmas.put("app", "StoreCommunity");
		parmas.put("class", "GetAdvert");
		parmas.put("sign", strSign);
		parmas.put("store_id", str_store_id);
		FastHttp.ajax(Contants.rul, parmas, callBack_data);
	}
	AjaxCallBack callBack_data = new AjaxCallBack() {

		@Override
		public void callBack(ResponseEntity response) {
			switch (response.getStatus()) {
			case 0:
				try {
					
					// The cast at the list assignment below expects parseJsonFinal to put the
					// advert array under "data" as a list of maps.
					http_data = new JsonUtil().parseJsonFinal(response.getContentAsString());
					
					// An empty "data" string or list hides both the pager and the thumbnail strip
					// instead of showing an empty carousel.
					if (http_data.get("status").equals("0")) {
						//广告图数据
						if(http_data.get("data").toString().length()>0 && !http_data.get("data").toString().equals("[]")){
							// Replaces the empty list from the field initializer; setData and the
							// page click listeners read from this list.
							list = (ArrayList<HashMap<String, Object>>) http_data.get("data");
							setData();
						}else {
							// Both the pager and the thumbnail strip are hidden, so no empty
							// carousel and no rotation thread appear.
							viewpager.setVisibility(View.GONE);
							small_img_ly.setVisibility(View.GONE);
						}
					
					} else {
						// A non-"0" status only shows the server message; the pager keeps its
						// empty state and no thread starts.
						Toast.makeText(CommunityDetails_Ac.this,
								http_data.get("msg").toString(),
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					endDialog();
				}

				break;
			default:
				break;
			}
			// Runs for every response status, closing the dialog opened by getDetails on the
			// success path.
			endDialog();
		}

		public boolean stop() {
			return false;
		}
	};
	
	@InjectResume
	private void resume() {
		// Runs through @InjectResume on each resume and only writes a log line.
		System.out.println("activity生命周期会走这里哦");
	}

	@Override
	protected void onDestroy() {
		// 结束广告轮播线程
		isRunning = false;
		super.onDestroy();
	}

	/**
	 * The annotation binds OnClick listeners on these views to the method named click, and the
	 * fields are static so init can reach name_txt without an instance.
	 */
	@InjectAll(@InjectBinder(listeners = OnClick.class, method = "click"))
	static class Views {
		static ImageView top_img;
		static TextView name_txt;
		static LinearLayout left;
		static RelativeLayout proposal_ry,notice_rl,repair_rl,complaint_rl,move_rl;
	}

	/***
	 * 点击事件
	 * 
	 * @param v
	 */
	private void click(View v) {
		// Each branch except left forwards str_store_id under the key "str_store_id"; left closes
		// this screen.
		switch (v.getId()) {
		case R.id.proposal_ry:
			startActivity(new Intent(CommunityDetails_Ac.this,
					ProposalListAc.class).putExtra("str_store_id", str_store_id));
			break;
		case R.id.notice_rl:
			startActivity(new Intent(CommunityDetails_Ac.this,
					PropertyList_Ac.class).putExtra("str_store_id",str_store_id));
			break;
		// Repair and proposal share target screens with different title_name extras; only the
		// proposal entry checks login first.
		case R.id.repair_rl:
			startActivity(new Intent(CommunityDetails_Ac.this,
					ToFeedbackActivity.class).putExtra("str_store_id",
					str_store_id).putExtra("title_name", "维修"));
			break;
		case R.id.complaint_rl:
			// When not logged in, a toast is shown and LoginActivity opens instead; after login
			// the user has to tap the entry again.
			if(LoginUtils.isLogin()){
			startActivity(new Intent(CommunityDetails_Ac.this,
					ToProposalAc.class).putExtra("str_store_id", str_store_id).putExtra("title_name", "提议"));
			}else {
				Toast.makeText(CommunityDetails_Ac.this, "请先登录", Toast.LENGTH_LONG).show();
				startActivity(new Intent(CommunityDetails_Ac.this,LoginActivity.class));
			}
			break;
		case R.id.move_rl:
			startActivity(new Intent(CommunityDetails_Ac.this,
					Move_Ac.class).putExtra("str_store_id", str_store_id));
			break;
		case R.id.left:
			finish();
			break;
		}
	}
}
