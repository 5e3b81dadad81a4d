/*
 * Shows a merchant screen with a header that has a fixed title, an image and a back button. A tap
 * on the left area closes it, and a second back press within two seconds ends the whole process.
 * The inject annotations bind the layout and views before init runs, and click receives clicks for
 * the views held in Views.
 */
package com.myapp.hclife.activity.merchant;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectResume;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.myapp.hclife.BaseActivity2;
import com.myapp.hclife.MyApplication;
import com.myapp.lanfu.R;

@InjectLayer(parent = R.id.common, value = R.layout.activity_merchant)
public class MerchantActivity extends BaseActivity2 {
    /**
     * The annotation routes clicks on these views to click, which handles only left and ignores
     * every other id.
     */
    @InjectAll(@InjectBinder(listeners = {OnClick.class }, method = "click"))
    static class Views{
        static LinearLayout left;
        static ImageView top_img;
        static TextView top_txt;
    }
    @InjectView
    TextView left_btn,left_txt;
    @InjectInit
    void init(){
        MyApplication.logger.s("子类的初始化");
        Views.top_txt.setVisibility(View.VISIBLE);
        Views.top_txt.setText("南湖区");

        Views.top_img.setVisibility(View.VISIBLE);
        left_txt.setVisibility(View.VISIBLE);
        left_txt.setText("返回");
        left_btn.setVisibility(View.VISIBLE);
        left_btn.setBackgroundResource(R.drawable.back);
    }
    @InjectResume
    private void resume() {
        System.out.println("activity生命周期会走这里哦");

    }
    private void click(View v) {
        switch (v.getId()) {
            case R.id.left:
                finish();
                break;
            default:
                break;
        }
    }
    long exitTime = 0;
    /**
     * Back is consumed on key-down. Because exitTime starts at 0, the first press always shows the
     * toast and records the time. A second press within 2000 ms finishes and calls System.exit(0).
     * For example, presses at 10000 and 11500 ms exit, while presses at 10000 and 12500 ms only
     * toast again and reset exitTime.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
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
