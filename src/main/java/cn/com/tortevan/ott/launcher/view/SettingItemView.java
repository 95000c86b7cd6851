/*
 * Settings tile that can only be created from XML: it inflates the setting item layout, fills
 * icon, label and coloured background from attributes, and animates itself on focus. Gaining focus
 * scales it up and brings it to the front of its parent; losing focus scales it back.
 */
package cn.com.tortevan.ott.launcher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.tortevan.ott.launcher.R;
import cn.com.tortevan.ott.launcher.TCBOTTAPP;
import cn.com.tortevan.ott.launcher.anim.ScaleAnimEffect;

public class SettingItemView extends RelativeLayout {

    private Context mContext;
    private ImageView ivItemIcon;
    private PercentRelativeLayout setting_color_bg;
    private TextView tv_ItemName;
    /**
     * Focus scale factor used by both animation directions.
     */
    private float enlarge = 1.05f;
    private ScaleAnimEffect animEffect;
    private Drawable iconDrawable, bgDrawable;
    private CharSequence charSequence;

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        setFocusable(true);
        setFocusableInTouchMode(true);

        // 加载xml控件的布局文件，再设置相关属性
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        LayoutInflater.from(mContext).inflate(R.layout.view_setting_item, this);
        ivItemIcon = findViewById(R.id.settingItemIcon);
        tv_ItemName = findViewById(R.id.settingItemName);
        setting_color_bg = findViewById(R.id.setting_color_bg);
        // 获取xml api
        TypedArray ty = mContext.obtainStyledAttributes(attrs, R.styleable.SettingItemView);
        // 取出自定义控件的属性
        iconDrawable = ty.getDrawable(R.styleable.SettingItemView_item_img);
        // Attributes left out give null, so the icon, background and label are simply cleared.
        bgDrawable = ty.getDrawable(R.styleable.SettingItemView_item_color_bg);
        charSequence = ty.getText(R.styleable.SettingItemView_item_txt);
        ty.recycle();
        // 为各个对象 设置属性
        tv_ItemName.setText(charSequence);
        ivItemIcon.setImageDrawable(iconDrawable);
        setting_color_bg.setBackground(bgDrawable);

        animEffect = new ScaleAnimEffect();

        setFocusable(true);
        setFocusableInTouchMode(true);

        // Reverse of the 1280 check used elsewhere: only exactly 1920 gets the full-size selector,
        // every other width the small one.
        if (TCBOTTAPP.screenWidth == 1920) {
            setBackgroundResource(R.drawable.item_selector);
        } else {
            setBackgroundResource(R.drawable.item_selector_small);
        }

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    // item获取焦点 放大 Item 实现Item 动画效果
                    animEffect.setAttributs(1.0f, enlarge, 1.0f, enlarge, 100);
                    view.startAnimation(animEffect.createAnimation());
                    // Moves the tile to the top of its parent's drawing order so the enlarged tile
                    // overlaps its neighbours instead of being covered.
                    view.bringToFront();
                } else {
                    // item丢失焦点 缩小 Item
                    animEffect.setAttributs(enlarge, 1.0f, enlarge, 1.0f, 100);
                    view.startAnimation(animEffect.createAnimation());
                }
            }
        });
    }

}
