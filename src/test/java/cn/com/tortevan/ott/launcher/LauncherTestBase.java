/*
 * Base for the launcher tests: it registers fake apps in Robolectric's package manager, builds and
 * focuses the Launcher activity, and waits until the grid's tile count matches the desktop's app
 * count. Tests install apps before calling startLauncher. Later installs or removals are followed
 * by a package broadcast that the test sends itself. Every key helper ends by idling the main
 * looper, so work posted by the key has run before the next assertion. tearDown stops any launcher
 * still running, so each test starts from a new activity.
 */
package cn.com.tortevan.ott.launcher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.TextView;

import cn.com.tortevan.ott.launcher.activity.Launcher;
import cn.com.tortevan.ott.launcher.view.DesktopView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Starts the launcher as the host does, with apps installed in the host's package manager, on a
 * 1280x720 screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public abstract class LauncherTestBase {
    /**
     * Null while no launcher runs. stopLauncher sets it back to null, so tearDown never destroys
     * the same activity twice.
     */
    protected ActivityController<Launcher> controller;
    /**
     * Still set after stopLauncher, so view helpers called before the next start would read the
     * destroyed activity.
     */
    protected Launcher launcher;

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Version code 1 by default; ServerTest passes 1 or 2 to compare with the server's version.
     */
    protected static void installApp(String pkg, String label, long firstInstallTime, boolean system) {
        installApp(pkg, label, firstInstallTime, system, 1);
    }

    /**
     * Registers the package with a main activity named pkg + ".Main" that carries MAIN, LAUNCHER
     * and DEFAULT, so it appears in launcher queries; "com.example.a" gets
     * com.example.a/com.example.a.Main. addActivityIfNotPresent lets a test install the same
     * package again with another versionCode without adding a second activity.
     */
    protected static void installApp(String pkg, String label, long firstInstallTime, boolean system, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.firstInstallTime = firstInstallTime;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app().getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * Undoes installApp in reverse order: the filter, then the activity, then the package. It
     * sends no broadcast; tests send ACTION_PACKAGE_REMOVED themselves.
     */
    protected static void uninstallApp(String pkg) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app().getPackageManager()).clearIntentFilterForActivity(main);
        shadowOf(app().getPackageManager()).removeActivity(main);
        shadowOf(app().getPackageManager()).removePackage(pkg);
    }

    /** Starts the launcher and waits until the grid shows the stored order. */
    protected Launcher startLauncher() {
        // setup() runs create through resume and makes the activity visible;
        // windowFocusChanged(true) then gives the window focus, as on the host.
        controller = Robolectric.buildActivity(Launcher.class).setup().windowFocusChanged(true);
        launcher = controller.get();
        // The grid's child count equals the desktop's app count only once every app tile is laid
        // out. The last check keeps a desktop with no apps from passing at 0 == 0.
        waitFor(() -> grid().getAdapter() != null && grid().getChildCount() == desktop().getAppCount()
                && desktop().getAppCount() > 0);
        return launcher;
    }

    /** Ends the launcher as the host does, so that it can be started again. */
    protected void stopLauncher() {
        // Runs the whole teardown so the activity's unregistering runs; MoveUninstallTest checks
        // that the desktop leaves the EventBus.
        controller.pause().stop().destroy();
        controller = null;
    }

    @After
    public void tearDown() {
        if (controller != null) {
            stopLauncher();
        }
    }

    /** Runs the main looper (delayed tasks included) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // At most 400 rounds. Each round moves the main looper's clock 50 ms, runs the tasks now
        // due, and sleeps 25 ms of real time so that work on other threads can post its results.
        // That is 20 s of looper time and about 10 s of real time.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs anything posted during the final round. The assertion fails the test
        // if the condition never held.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    protected DesktopView desktop() {
        return launcher.findViewById(R.id.desktop);
    }

    protected RecyclerView grid() {
        return launcher.findViewById(R.id.recycler_apps);
    }

    /** The label shown on the movie or store tile. */
    protected String tileName(int tileId) {
        return ((TextView) launcher.findViewById(tileId).findViewById(R.id.item_name)).getText().toString();
    }

    /** The names shown on the grid's tiles, in grid order. */
    protected List<String> gridNames() {
        List<String> names = new ArrayList<>();
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so this
        // throws unless every tile is attached, as startLauncher waits for.
        for (int i = 0; i < grid().getAdapter().getItemCount(); i++) {
            View tile = grid().findViewHolderForAdapterPosition(i).itemView;
            names.add(((TextView) tile.findViewById(R.id.appName)).getText().toString());
        }
        return names;
    }

    /** The view takes focus, then a D-pad / remote key is pressed and released on it. */
    protected static void press(View view, int keyCode) {
        // dispatchKeyEvent reaches only this view and its children. Unhandled arrows do not move
        // focus here and never reach the activity, unlike pressKey.
        view.requestFocus();
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A remote key pressed and released in the launcher's window, through its view root as the
     * host's input does it: the focused view gets it, then D-pad focus moves, then the activity.
     */
    protected void pressKey(int keyCode) {
        // Needs an attached window, that is, a started launcher. The final idle runs whatever the
        // keys posted.
        ViewRootImpl root = launcher.getWindow().getDecorView().getViewRootImpl();
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
