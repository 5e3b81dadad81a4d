/*
 * Lists takeout stores page by page from the server and lets the user narrow them by cuisine,
 * average price and shipping fee through drop-down popups. init loads the cuisine list first
 * unless MyApplication.list_kouwei already holds it. callBack_kouwei fills and caches that list
 * and then calls getdata, whose reply callBack_Region parses into list_data, the list the adapter
 * shows. Every filter pick and every pull-to-refresh resets page to 1 and sets isrefresh so the
 * next reply replaces the rows, while load-more appends pages up to totalpage. The saved address
 * in the defalse_add preferences decides whether tapping a store opens DianCaiAc or sends the user
 * to set an address or log in.
 */
package com.myapp.hclife.activity.merchant;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.myapp.hclife.TabMainActivity;
import com.myapp.hclife.activity.my.LoginActivity;
import com.myapp.hclife.activity.my.MyAddMannger_Activity;
import com.myapp.hclife.activity.waimai.DianCaiAc;
import com.myapp.hclife.adapter.PopAdapter_kouw;
import com.myapp.hclife.adapter.PopAdapter_renjun;
import com.myapp.hclife.adapter.PopAdapter_songfei;
import com.myapp.hclife.adapter.Waim_Adapter;
import com.myapp.hclife.utils.Contants;
import com.myapp.hclife.utils.JsonUtil;
import com.myapp.hclife.utils.LoginUtils;
import com.myapp.hclife.utils.Utils;
import com.myapp.hclife.view.XListView;
import com.myapp.lanfu.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@InjectLayer(parent = R.id.common, value = R.layout.activity_waimai)
public class WaiMai_Merchant_Ac extends BaseActivity implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener, TabMainActivity.OnresumeWaiM {
    @InjectView
    TextView left_btn, left_txt;
    /**
     * The annotation routes clicks on these views to click, which acts on left, kouwei_ly,
     * renjun_ly, songcanfei_ly, add_add and add_rl.
     */
    @InjectAll(@InjectBinder(listeners = { OnClick.class }, method = "click"))
    static class Views {
        static LinearLayout left;
        static TextView name_txt;
        static LinearLayout kouwei_ly;
        static LinearLayout renjun_ly;
        static LinearLayout songcanfei_ly;
        static TextView add_add;
        static RelativeLayout add_rl;
        static TextView add;
    }

    @InjectView
    LinearLayout top_ly, first;
    @InjectView
    XListView list_view;

    @InjectInit
    void init() {
        MyApplication.logger.s("子类的初始化");
        Views.name_txt.setVisibility(View.VISIBLE);
        Views.name_txt.setText("外卖");

        // The adapter is given list_data itself, so the callbacks change rows by editing list_data
        // in place and then calling notifyDataSetChanged.
        adapter_waimai = new Waim_Adapter(WaiMai_Merchant_Ac.this, list_data);
        list_view.setPullLoadEnable(true);
        list_view.setAdapter(adapter_waimai);
        list_view.setOnItemClickListener(WaiMai_Merchant_Ac.this);
        list_view.setXListViewListener(WaiMai_Merchant_Ac.this);
        // With cuisines already cached, the store list is requested directly. Otherwise getKouWei
        // fetches the cuisines and its callback requests the store list afterwards. This branch
        // opens the loading dialog because getdata never opens one itself.
        if (MyApplication.list_kouwei != null
                && MyApplication.list_kouwei.size() > 0) {
            // This is the cached list object itself, so later adds to list_kouwei also change
            // MyApplication.list_kouwei.
            list_kouwei = MyApplication.list_kouwei;
            showDialog(WaiMai_Merchant_Ac.this, "数据加载中...");
            getdata();
        } else {
            getKouWei();
        }
        // An empty stored add string means there is no delivery address: the top_ly prompt is
        // shown and flag_add is false. The same check is repeated in onresumewm and onItemClick.
        share_add = getSharedPreferences("defalse_add", MODE_PRIVATE);
        String add_str = share_add.getString("add", "");
        if (add_str.length() > 0) {
            Views.add_rl.setVisibility(View.VISIBLE);
            Views.add.setText(add_str);
            top_ly.setVisibility(View.GONE);
            flag_add = true;
        } else {
            top_ly.setVisibility(View.VISIBLE);
            flag_add = false;
        }
    }

    private void getKouWei() {
        showDialog(WaiMai_Merchant_Ac.this, "数据加载中...");
        // sign is Utils.stringTomd5 of the app and class values joined, with Contants.MIYAO
        // appended. getdata builds its sign the same way from its own class value.
        String sign = Utils.stringTomd5("StoreCate_GetCuisine" + Contants.MIYAO);
        // LinkedHashMap keeps the parameters in the order they are put.
        LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
        parmas.put("app", "Store");
        parmas.put("class", "Cate_GetCuisine");
        parmas.put("sign", sign);
        FastHttp.ajax(Contants.rul, parmas, callBack_kouwei);
    }
    private void getdata() {
        String sign = Utils.stringTomd5("StoreCate_WM_StoreList"
                + Contants.MIYAO);
        LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
        parmas.put("app", "Store");
        parmas.put("class", "Cate_WM_StoreList");
        parmas.put("sign", sign);
        parmas.put("longitude", MyApplication.getInstance().mLontitude);
        parmas.put("latitude", MyApplication.getInstance().mLatitude);
        // taste is a cuisine_id, empty for the first grid entry. shipping_fee and avg_price are
        // popup row indexes, not amounts, with 0 meaning the first row.
        parmas.put("taste", taste_str);
        parmas.put("shipping_fee", shipping_fee + "");
        parmas.put("avg_price", avg_price_str + "");
        parmas.put("keywords", keywords);
        parmas.put("psize ", psize_str);
        // p is the page number starting at 1. onRefresh and every filter pick reset it to 1, and
        // onLoadMore raises it.
        parmas.put("p", page + "");
        FastHttp.ajax(Contants.rul, parmas, callBack_Region);
    }

    @Override
    public void onresumewm() {
        System.out.println("--------生命周期会走这里哦");
        share_add = getSharedPreferences("defalse_add", MODE_PRIVATE);
        String add_str = share_add.getString("add", "");
        if (add_str.length() > 0) {
            Views.add_rl.setVisibility(View.VISIBLE);
            Views.add.setText(add_str);
            top_ly.setVisibility(View.GONE);
            flag_add = true;
        } else {
            top_ly.setVisibility(View.VISIBLE);
            flag_add = false;
        }

    }

    /**
     * Resets all three filter tabs to the wi background. click then paints only the tapped tab
     * with gr, so at most one tab looks selected.
     */
    private void checkBg() {
        Views.kouwei_ly.setBackgroundResource(R.drawable.wi);
        Views.renjun_ly.setBackgroundResource(R.drawable.wi);
        Views.songcanfei_ly.setBackgroundResource(R.drawable.wi);
    }



    private void show_pop_renjun() {
        // The labels are rebuilt on every open. The picked row index, not the label text, becomes
        // the filter.
        capita_name = new String[] { "不限", "20-40", "40-60", "60-100", "100以上", };
        popview = LayoutInflater.from(this).inflate(R.layout.popview_renjun,
                null);
        listview_pop = (ListView) popview.findViewById(R.id.listView);
        renjunAdapter = new PopAdapter_renjun(getApplicationContext(),
                capita_name, renjun_int);
        // Highlight is the saved pick renjun_int each time the popup opens.
        renjunAdapter.setSelectedPosition(renjun_int);
        listview_pop.setAdapter(renjunAdapter);

        listview_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // The index is sent as avg_price. Picking the third label, 20-40's neighbour
                // 40-60, gives position 2, so the request carries avg_price=2.
                avg_price_str = position;
                renjun_int = position;
                // Dismissing, then resetting page to 1 with isrefresh set, makes callBack_Region
                // replace the list with the first page under the new filter.
                popWindow.dismiss();
                showDialog(WaiMai_Merchant_Ac.this, "数据加载中...");
                isrefresh = true;
                page = 1;
                getdata();
            }
        });

        // A focusable popup of full width and height, shown just below first with no offset.
        popWindow = new PopupWindow(popview, LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT, true);
        popWindow.setOutsideTouchable(false);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.showAsDropDown(first, 0, 0);
    }

    private void show_pop_songfei() {
        // Follows the same flow as the average-price popup, but uses its own index pair,
        // songcanfei_int and shipping_fee.
        capita_name = new String[] { "不限", "0-5", "5-10元", "10-15", "15-20 ",
                "20以上", };
        popview = LayoutInflater.from(this).inflate(R.layout.popview_renjun,
                null);
        listview_pop = (ListView) popview.findViewById(R.id.listView);
        songfeiAdapter = new PopAdapter_songfei(getApplicationContext(),
                capita_name, songcanfei_int);
        songfeiAdapter.setSelectedPosition(songcanfei_int);
        listview_pop.setAdapter(songfeiAdapter);

        listview_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // Picking 5-10元 at position 2 sends shipping_fee=2.
                shipping_fee = position;
                songcanfei_int = position;
                popWindow.dismiss();
                showDialog(WaiMai_Merchant_Ac.this, "数据加载中...");
                isrefresh = true;
                page = 1;
                getdata();
            }
        });

        popWindow = new PopupWindow(popview, LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT, true);
        popWindow.setOutsideTouchable(false);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.showAsDropDown(first, 0, 0);
    }

    private void show_pop_kouwei() {
        popview = LayoutInflater.from(this).inflate(R.layout.popview_kouwei,
                null);
        gridview = (GridView) popview.findViewById(R.id.gridview);
        // The grid shows list_kouwei, so it stays empty until callBack_kouwei has filled it or the
        // cache has supplied it.
        kouweiAdapter = new PopAdapter_kouw(getApplicationContext(),
                list_kouwei, kouwei_int);
        gridview.setAdapter(kouweiAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long arg3) {
                kouwei_int = position;
                // Position 0 is the entry callBack_kouwei inserts with an empty cuisine_id, so
                // picking it sends taste as an empty string. Other positions send the server's id.
                taste_str = list_kouwei.get(position).get("cuisine_id").toString();
                popWindow.dismiss();
                showDialog(WaiMai_Merchant_Ac.this, "数据加载中...");
                isrefresh = true;
                page = 1;
                getdata();
            }
        });

        popWindow = new PopupWindow(popview, LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT, true);
        popWindow.setOutsideTouchable(false);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.showAsDropDown(first, 0, 0);
    }
    private void click(View v) {
        switch (v.getId()) {
            // Both address views behave the same way. A logged-in user goes to
            // MyAddMannger_Activity with type 2, and anyone else goes to LoginActivity.
            case R.id.add_add:
                if (LoginUtils.isLogin()) {
                    Intent intent = new Intent(WaiMai_Merchant_Ac.this,
                            MyAddMannger_Activity.class).putExtra("type", "2");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(WaiMai_Merchant_Ac.this,
                            LoginActivity.class);
                    startActivity(intent);

                }

                break;
            case R.id.add_rl:
                if (LoginUtils.isLogin()) {
                    Intent intent = new Intent(WaiMai_Merchant_Ac.this,
                            MyAddMannger_Activity.class).putExtra("type", "2");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(WaiMai_Merchant_Ac.this,
                            LoginActivity.class);
                    startActivity(intent);

                }
                break;
            case R.id.kouwei_ly:
                // checkBg clears every tab before this one is highlighted and its popup is opened.
                checkBg();
                Views.kouwei_ly.setBackgroundResource(R.drawable.gr);
                show_pop_kouwei();
                break;
            case R.id.renjun_ly:
                checkBg();
                Views.renjun_ly.setBackgroundResource(R.drawable.gr);
                show_pop_renjun();
                break;
            case R.id.songcanfei_ly:
                checkBg();
                Views.songcanfei_ly.setBackgroundResource(R.drawable.gr);
                show_pop_songfei();
                break;
            case R.id.left:
                finish();
                break;
            default:
                break;
        }
    }

    AjaxCallBack callBack_kouwei = new AjaxCallBack() {
        @Override
        public void callBack(ResponseEntity response) {
            endDialog();
            // The response status must be 0, and then the JSON status field must be the string 0,
            // before data is read. Any other JSON status shows the server's msg.
            switch (response.getStatus()) {
                case 0:
                    try {
                        http_data = JsonUtil.parseJsonFinal(response
                                .getContentAsString());
                        if (http_data.get("status").equals("0")) {

                            @SuppressWarnings("unchecked")
                            ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) http_data
                                    .get("data");
                            // A leading entry with an empty cuisine_id is added before the
                            // server's cuisines. If the server returns three cuisines, list_kouwei
                            // ends with four entries and index 0 is this one.
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("cuisine_id", "");
                            map.put("cuisine_name", "不限");
                            list_kouwei.add(map);

                            // Only cuisine_id and cuisine_name are copied from each server map.
                            for (int i = 0; i < list.size(); i++) {
                                HashMap<String, Object> map1 = new HashMap<String, Object>();
                                map1.put("cuisine_id", list.get(i).get(
                                        "cuisine_id"));
                                map1.put("cuisine_name", list.get(i).get(
                                        "cuisine_name"));
                                list_kouwei.add(map1);
                            }
                            // Caching the list lets a later init skip this request. getdata runs
                            // only after success, so a failed or unparsable cuisine reply leaves
                            // the store list unrequested.
                            MyApplication.list_kouwei = list_kouwei;
                            getdata();
                        } else {
                            Toast.makeText(WaiMai_Merchant_Ac.this,
                                    http_data.get("msg").toString(),
                                    Toast.LENGTH_LONG).show();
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

        @Override
        public boolean stop() {

            return false;
        }

    };

    /**
     * Paging values from the last store-list reply, kept as strings. onLoadMore parses totalpage
     * to decide whether another page exists.
     */
    String totalpage = "1";
    String totalnum = "1";
    String currentpage = "1";
    AjaxCallBack callBack_Region = new AjaxCallBack() {

        @Override
        public void callBack(ResponseEntity response) {
            // onLoad runs first on every reply, whatever its status, so the pull indicators stop
            // even on failure.
            onLoad();
            // A refresh clears old rows before parsing, so a failed refresh leaves the list empty
            // (and the adapter is told at once).
            if (isrefresh) {
                list_data.clear();
                adapter_waimai.notifyDataSetChanged();
            }
            endDialog();
            switch (response.getStatus()) {
                case 0:
                    try {
                        String content = response.getContentAsString();
                        // The reply nests data and then storelist, each read as a JSON string and
                        // parsed again. storelist holds the page counts and the info array.
                        JSONObject jobj = new JSONObject(content);

                        if (jobj.getString("status").equals("0")) {
                            String data = jobj.getString("data");
                            JSONObject jobj_data = new JSONObject(data);

                            String storelist = jobj_data.getString("storelist");
                            JSONObject jobj_storelist = new JSONObject(
                                    storelist);

                            totalpage = jobj_storelist.getString("totalpage");
                            totalnum = jobj_storelist.getString("totalnum");
                            currentpage = jobj_storelist
                                    .getString("currentpage");

                            JSONArray jarr_info = jobj_storelist
                                    .getJSONArray("info");
                            // Each store becomes a map of string fields that onItemClick later
                            // reads. getString throws on a missing field and jumps to the outer
                            // catch, so rows already added stay in list_data but the
                            // notifyDataSetChanged at the end is skipped.
                            for (int i = 0; i < jarr_info.length(); i++) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                JSONObject jobj_tmp = (JSONObject) jarr_info
                                        .get(i);
                                map.put("store_id",
                                        jobj_tmp.getString("store_id"));
                                map.put("store_name",
                                        jobj_tmp.getString("store_name"));
                                map.put("shipping_fee",
                                        jobj_tmp.getString("shipping_fee"));
                                map.put("consumption_min",
                                        jobj_tmp.getString("consumption_min"));
                                map.put("address",
                                        jobj_tmp.getString("address"));
                                map.put("is_dingcan",
                                        jobj_tmp.getString("is_dingcan"));
                                map.put("is_waimai",
                                        jobj_tmp.getString("is_waimai"));
                                map.put("open_time_start",
                                        jobj_tmp.getString("open_time_start"));
                                map.put("open_time_end",
                                        jobj_tmp.getString("open_time_end"));
                                map.put("image_default",
                                        jobj_tmp.getString("image_default"));
                                map.put("longitude",
                                        jobj_tmp.getString("longitude"));
                                map.put("latitude",
                                        jobj_tmp.getString("latitude"));
                                try {
                                    // distance is divided by 1000 and formatted with one decimal:
                                    // 2345 gives 2.3km, and 500 gives .5km because the pattern
                                    // requires no leading digit. If parsing fails, only this key
                                    // is left out and the row is still added.
                                    float distance = Float
                                            .parseFloat(jobj_tmp.getString(
                                                    "distance").toString());
                                    DecimalFormat df = new DecimalFormat("#.0");
                                    String te = String
                                            .valueOf(df.format(distance / 1000));
                                    map.put("distance", te + "km");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                map.put("image_url",jobj_tmp.getString("image_url"));
                                map.put("avg_point",
                                        jobj_tmp.getString("avg_point"));
                                map.put("sales", jobj_tmp.getString("sales"));
                                list_data.add(map);
                            }
                            adapter_waimai.notifyDataSetChanged();
                        } else {
                            Toast.makeText(WaiMai_Merchant_Ac.this,
                                    jobj.getString("msg").toString(),
                                    Toast.LENGTH_LONG).show();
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

        @Override
        public boolean stop() {
            return false;
        }
    };

    /**
     * Stops both pull indicators and stamps the current time, in MM-dd HH:mm form, as the last
     * refresh time.
     */
    private void onLoad() {
        list_view.stopRefresh();
        list_view.stopLoadMore();
        SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
        list_view.setRefreshTime(df.format(new Date()));
    }

    boolean flag_add = false;

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // The address is read again here instead of relying on flag_add, so a change since the
        // last check is seen before a store is opened.
        share_add = getSharedPreferences("defalse_add", MODE_PRIVATE);
        String add_str = share_add.getString("add", "");
        if (add_str.length() > 0) {
            Views.add_rl.setVisibility(View.VISIBLE);
            Views.add.setText(add_str);
            top_ly.setVisibility(View.GONE);
            flag_add = true;
        } else {
            top_ly.setVisibility(View.VISIBLE);
            flag_add = false;
        }
        if (flag_add) {
            // position is one ahead of the list_data index, so list row 1 opens list_data entry 0.
            // yunpay carries shipping_fee and minpay carries consumption_min.
            startActivity(new Intent(WaiMai_Merchant_Ac.this,
                    DianCaiAc.class).putExtra("name", list_data.get(position - 1).get("store_name").toString())
                    .putExtra("id", list_data.get(position - 1).get("store_id").toString())
                    .putExtra("store_name", list_data.get(position - 1).get("store_name").toString())
                    .putExtra("yunpay", list_data.get(position - 1).get("shipping_fee").toString())
                    .putExtra("minpay",list_data.get(position-1).get("consumption_min").toString()));
        } else {
            // Without an address, a logged-in user is sent to the address manager with request
            // code LOGIN, and anyone else is sent to the login screen. Each case also shows a
            // toast.
            if (LoginUtils.isLogin()) {
                startActivityForResult(new Intent(WaiMai_Merchant_Ac.this,
                        MyAddMannger_Activity.class).putExtra("type", "2"),LOGIN);
                Toast.makeText(WaiMai_Merchant_Ac.this, "请先设置您的收货地址", Toast.LENGTH_LONG)
                        .show();
            } else {
                startActivity(new Intent(WaiMai_Merchant_Ac.this,
                        LoginActivity.class));
                Toast.makeText(WaiMai_Merchant_Ac.this, "请先登陆", Toast.LENGTH_LONG).show();

            }
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onRefresh() {
        // Going back to page 1 with isrefresh set makes the next reply replace every row instead
        // of appending.
        page = 1;
        isrefresh = true;
        flag = true;
        page = 1;
        getdata();
    }

    /**
     * Page is raised before the check; past the last page no request is made, so the raise is
     * undone and the load-more indicator is stopped here.
     */
    @Override
    public void onLoadMore() {
        isrefresh = false;
        page++;
        // With totalpage 3 and page already at 3, page becomes 4, fails this check and drops back
        // to 3, and no request is sent.
        if (Integer.parseInt(totalpage) >= page) {
            getdata();
        } else {
            if (flag) {
                flag = false;
            }
            page--;
            list_view.stopLoadMore();
        }
    }

    /**
     * The same list object is handed to adapter_waimai in init. Refreshes clear it in place rather
     * than replacing it, which keeps the adapter pointing at the live rows.
     */
    private ArrayList<HashMap<String, Object>> list_data = new ArrayList<HashMap<String, Object>>();
    /**
     * True means the next store-list reply clears list_data before adding rows. False makes the
     * reply append.
     */
    public boolean isrefresh = true;
    private int page = 1;
    String taste_str = "";
    String keywords = "";
    String psize_str = "10";
    SharedPreferences share_add;
    private ArrayList<HashMap<String, Object>> list_kouwei = new ArrayList<HashMap<String, Object>>();
    private HashMap<String, Object> http_data ;
    /**
     * shipping_fee and avg_price_str hold the popup row indexes that getdata sends. kouwei_int,
     * songcanfei_int and renjun_int hold the same picks for highlighting the popups. All start at
     * 0, the first row.
     */
    private int kouwei_int = 0, shipping_fee = 0, avg_price_str = 0;
    private int songcanfei_int = 0, renjun_int = 0;
    /**
     * The request code passed when the address manager is launched from onItemClick.
     */
    private static final int LOGIN = 100;
    boolean flag = true;
    long exitTime = 0;

    private Waim_Adapter adapter_waimai;
    PopAdapter_kouw kouweiAdapter;
    PopAdapter_renjun renjunAdapter;
    PopAdapter_songfei songfeiAdapter;
    private String[] capita_name;
    private PopupWindow popWindow;
    private View popview;
    private GridView gridview;
    private ListView listview_pop;
    String[] capita_str;
    private static final int CHOOSE = 200;


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
