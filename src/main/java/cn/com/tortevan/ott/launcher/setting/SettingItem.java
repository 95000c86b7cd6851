/*
 * Builds a focusable settings tile: it inflates a fixed layout into itself, then fills the icon
 * and label from the itemIcon and itemName XML attributes set on the tag that declares it.
 */
package cn.com.tortevan.ott.launcher.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tortevan.ott.launcher.R;

public class SettingItem extends PercentRelativeLayout {


	private Context mContext;
	private ImageView ivItemIcon;
	private TextView tv_ItemName;
	private CharSequence charSequence ;
	private Drawable iconDrawable;
	
	

	public SettingItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		initView(attrs);
	}
	
	

	private void initView(AttributeSet attrs) {
		// Passing this as root attaches the inflated views directly here.
		LayoutInflater.from(mContext).inflate(R.layout.view_setting_item, this);
		ivItemIcon=findViewById(R.id.iv_settingItem_icon);
		tv_ItemName=findViewById(R.id.tv_settingItem_name);
		// Both attributes are optional; an absent one yields null, leaving the label empty and the
		// icon blank.
		TypedArray typedArray =mContext.obtainStyledAttributes(attrs, R.styleable.SettingItem);
		iconDrawable=typedArray.getDrawable(R.styleable.SettingItem_itemIcon);
		charSequence= typedArray.getText(R.styleable.SettingItem_itemName);
		// Recycle only after both reads, since the TypedArray cannot be used afterwards.
		typedArray.recycle();
		tv_ItemName.setText(charSequence);
		ivItemIcon.setImageDrawable(iconDrawable);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.setBackgroundResource(R.drawable.app_item_bg_selector);

	}

}
