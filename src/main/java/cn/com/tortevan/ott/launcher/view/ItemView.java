/*
 * Launcher tile built from the view_item layout: an image, logo, name, install hint and banner.
 * When created from XML it reads image, banner and name attributes and makes itself focusable,
 * with itself as focus listener; the code-only constructor skips all of that, so such a tile is
 * not focusable until a caller sets it up. Focus changes scale a separately supplied floating view
 * rather than the tile, and getItemCache snapshots the banner as a bitmap.
 */
package cn.com.tortevan.ott.launcher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.tortevan.ott.launcher.R;
import cn.com.tortevan.ott.launcher.TCBOTTAPP;
import cn.com.tortevan.ott.launcher.anim.ScaleAnimEffect;
import cn.com.tortevan.ott.launcher.tools.ImgTools;

public class ItemView extends RelativeLayout implements View.OnFocusChangeListener {

    private Context mContext;
    private RoundAngleImageView itemImg;
    private ImageView item_logo;
    private ImageView mAppStatus;
    private TextView install_hint;
    private TextView item_name;
    private String item_txt;
    private int bg;
    private int failImg;
    private int banner_bg;
    private ImageView floating;
    private RelativeLayout banner;
    /**
     * Scale factor reached on focus: 1.1 means the floating view grows by ten percent.
     */
    private float enlarge = 1.1f;
    private ScaleAnimEffect animEffect;
    private Drawable banner_drawable;

    public ItemView(Context context) {
        super(context);
        mContext = context;
        // Default for bg, kept when the constructor has no attributes or the item_bg attribute is
        // absent.
        bg = Color.parseColor("#f57f17");
        initView(null);
    }

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        bg = Color.parseColor("#f57f17");
        initView(attrs);
    }

    public void setItem_logo(Drawable drawable) {
        item_logo.setImageDrawable(drawable);
    }

    public void setItem_name(String name) {
        item_name.setText(name);
    }

    public void setFailImage(int id) {
        failImg = id;
    }

    /**
     * The view the focus animation runs on; while it is null, focus changes start no animation.
     */
    public void setFloating(ImageView floating) {
        this.floating = floating;
    }

    /**
     * Replaces the banner background with a drawable resource id, overriding any drawable set from
     * XML.
     */
    public void setBanner(int banner) {
        this.banner.setBackgroundResource(banner);
    }

    private void initView(AttributeSet attr) {
        animEffect = new ScaleAnimEffect();
        LayoutInflater.from(mContext).inflate(R.layout.view_item, this);
        banner = findViewById(R.id.item_banner);
        itemImg = findViewById(R.id.iv_item_img);
        item_logo = findViewById(R.id.item_logo);
        install_hint = findViewById(R.id.install_hint);
        item_name = findViewById(R.id.item_name);
        // Attributes exist only when inflated from XML, so focusability and the focus listener are
        // set up only in that path.
        if (attr != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attr, R.styleable.ItemView);
            bg = ta.getResourceId(R.styleable.ItemView_item_bg, bg);
            banner_bg = ta.getResourceId(R.styleable.ItemView_item_banner, R.drawable.banner_blue_shape);
            // Reads the same attribute as banner_bg. If it is absent this is null and the
            // banner background is cleared.
            banner_drawable = ta.getDrawable(R.styleable.ItemView_item_banner);
            item_txt = ta.getString(R.styleable.ItemView_item_name);
            ta.recycle();
            itemImg.setImageResource(bg);
            banner.setBackground(banner_drawable);
            item_name.setText(item_txt);
            setFocusable(true);
            setClickable(true);
            setFocusableInTouchMode(true);
            setOnFocusChangeListener(this);
        }

        // Exactly 1280 wide selects the small selector; any other width gets the full-size one.
        if (TCBOTTAPP.screenWidth == 1280) {
            setBackgroundResource(R.drawable.item_selector_small);
        } else {
            setBackgroundResource(R.drawable.item_selector);
        }
    }

    public void showInstallHint() {
        install_hint.setVisibility(View.VISIBLE);
    }

    /**
     * GONE also removes the hint from layout, unlike INVISIBLE.
     */
    public void hideInstallHint() {
        install_hint.setVisibility(View.GONE);
    }

    /**
     * All three are resource ids; itemName goes through setText(int), so it must be a string
     * resource.
     */
    public void setItemData(int img, int itemBanner_img, int itemName) {
        itemImg.setImageResource(img);
        banner.setBackgroundResource(itemBanner_img);
        item_name.setText(itemName);
    }

    /**
     * Type 0 restores the movie defaults and 1 the store defaults. Any other value changes
     * nothing. The item's layout has no status image, so mAppStatus stays null and is skipped.
     */
    public void reBackAllView(int type) {
        if (type == 0) {
            item_name.setText(R.string.item_default_movie_text);
            if (mAppStatus != null)
                mAppStatus.setVisibility(GONE);
            itemImg.setImageResource(R.color.tcb_blue);
        }
        if (type == 1) {
            item_name.setText(R.string.item_default_store_text);
            if (mAppStatus != null)
                mAppStatus.setVisibility(GONE);
            itemImg.setImageResource(R.color.tcb_yellow);
        }
    }

    /**
     * Only the banner subview is converted, not the whole tile.
     */
    public Bitmap getItemCache() {
        return ImgTools.convertViewToBitmap(banner);
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // Gaining focus scales from 1.0 to 1.1 over 150 ms; losing it runs the reverse. The shared
        // animEffect is reconfigured each time, so setAttributs must come before createAnimation.
        if (b) {
            // item获取焦点 放大 Item 实现Item 动画效果
            animEffect.setAttributs(1.0f, enlarge, 1.0f, enlarge, 150);
            if (floating != null)
                floating.startAnimation(animEffect.createAnimation());
        } else {
            // item丢失焦点 缩小 Item
            animEffect.setAttributs(enlarge, 1.0f, enlarge, 1.0f, 150);
            if (floating != null)
                floating.startAnimation(animEffect.createAnimation());
        }
    }
}
