/*
 * Inflates view_banner into itself and keeps its three children, so the setters only change what
 * is shown. They must run before the view is drawn, for example by ImgTools.convertViewToBitmap,
 * for the picture to include them.
 */
package cn.com.tortevan.ott.launcher.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.tortevan.ott.launcher.R;

/**
 * A tile's banner alone (colour, app logo and name), drawn off screen so that a tile's
 * reflection can be made from it.
 */
public class BannerView extends RelativeLayout {
    private RelativeLayout banner;
    private ImageView item_logo;
    private TextView item_name;

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root attaches the layout's content as children here, which is why
        // findViewById works right after.
        LayoutInflater.from(context).inflate(R.layout.view_banner, this);
        banner = findViewById(R.id.item_banner);
        item_logo = findViewById(R.id.item_banner_logo);
        item_name = findViewById(R.id.item_banner_name);
    }

    public void setBanner(int banner) {
        this.banner.setBackgroundResource(banner);
    }

    public void setItem_logo(Drawable drawable) {
        item_logo.setImageDrawable(drawable);
    }

    public void setItem_name(String name) {
        item_name.setText(name);
    }
}
