/*
 * Horizontal scroll view that reports D-pad left and right presses to a registered
 * ScrollViewCallBack, then lets the standard HorizontalScrollView key handling scroll as usual.
 */
package cn.com.tortevan.ott.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.HorizontalScrollView;

import cn.com.tortevan.ott.launcher.callback.ScrollViewCallBack;

public class AppScrollView extends HorizontalScrollView {

    private Context mContext;
    private ScrollViewCallBack callBack;

    public AppScrollView(Context context) {
        super(context, null);
        mContext = context;
    }

    public AppScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.horizontalScrollViewStyle);
    }

    public AppScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Must be set before any key event reaches executeKeyEvent, which calls the callback without a
     * null check.
     */
    public void setCallBack(ScrollViewCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        // Only key-down events notify, so each press is reported once, and the result of super is
        // always returned, so the callback never consumes the key.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    callBack.onKeyLeft();
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    callBack.onKeyRight();
                    break;
                default:
                    break;
            }
        }
        return super.executeKeyEvent(event);
    }
}
