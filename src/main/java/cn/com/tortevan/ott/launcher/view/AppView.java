/*
 * App tile that inflates the app item layout and fills its background, logo and name from an
 * AppBean. Only the constructor taking a bean fills the tile; the others leave it empty until
 * setBean is called.
 */
package cn.com.tortevan.ott.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tortevan.ott.launcher.R;
import cn.com.tortevan.ott.launcher.TCBOTTAPP;
import cn.com.tortevan.ott.launcher.bean.AppBean;
import cn.com.tortevan.ott.launcher.tools.ImgTools;

public class AppView extends FrameLayout {

    private Context mContext;
    private ImageView mAppLogo, mBg;
    public TextView mName;
    private AppBean bean;

    /**
     * Stores the bean and redraws at once, so calling it again swaps the tile's content.
     */
    public void setBean(AppBean bean) {
        this.bean = bean;
        setItemData();
    }

    public AppView(Context context, AppBean bean) {
        super(context);
        this.mContext = context;
        initView();
        setBean(bean);
    }

    public AppView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public AppView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.view_app_item, this);
        mAppLogo = findViewById(R.id.appLogo);
        mBg = findViewById(R.id.appBg);
        mName = findViewById(R.id.appName);

        // Exactly 1280 wide selects the small selector; every other width, including 1920, gets
        // the full-size one.
        if (TCBOTTAPP.screenWidth == 1280) {
            setBackgroundResource(R.drawable.item_selector_small);
        } else {
            setBackgroundResource(R.drawable.item_selector);
        }
    }

    /**
     * Needs a bean set first; the background drawable comes from ImgTools, keyed by the bean id
     * narrowed to int.
     */
    public void setItemData() {
        mBg.setBackground(ImgTools.getBgDrawable((int) bean.getId()));
        mAppLogo.setImageDrawable(bean.getIcon());
        mName.setText(bean.getName());
        mName.setBackgroundResource(R.drawable.text_shadow_shape);
    }

}
