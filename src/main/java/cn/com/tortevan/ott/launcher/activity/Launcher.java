/*
 * Hosts the desktop as the home activity. onCreate inflates the layout, hooks the desktop's
 * package receiver and asks it to refresh server info. onDestroy undoes both registrations before
 * the activity goes. Key-ups reach the desktop before the framework, and BACK is swallowed.
 */
package cn.com.tortevan.ott.launcher.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.com.tortevan.ott.launcher.R;
import cn.com.tortevan.ott.launcher.view.DesktopView;

import org.greenrobot.eventbus.EventBus;

/**
 * The home screen: the desktop fills it.
 */
public class Launcher extends Activity {
    private DesktopView desktop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        desktop = findViewById(R.id.desktop);
        // The receiver registered here is unregistered in onDestroy, so the two calls must stay
        // paired.
        desktop.registerPkgReceiver();
        desktop.refreshServerInfo();
    }

    @Override
    protected void onDestroy() {
        desktop.unRegisterPkgReceiver();
        // The desktop registers itself on the event bus when it is built.
        EventBus.getDefault().unregister(desktop);
        super.onDestroy();
    }

    /**
     * The desktop shows and hides its scroll arrows on key-ups.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        desktop.onKeyUp(keyCode, event);
        return super.onKeyUp(keyCode, event);
    }

    /**
     * BACK does not leave the home screen.
     */
    @Override
    public void onBackPressed() {
    }
}
