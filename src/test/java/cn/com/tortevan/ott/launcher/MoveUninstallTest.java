/*
 * Tests of the grid's edit popup and of what follows from it. MENU on a grid tile opens a popup.
 * Its move entry starts a move mode: arrow keys move the tile, OK keeps the new place and BACK
 * cancels. Its delete entry starts the system uninstaller. Further tests cover package broadcasts,
 * the silent uninstall that TCBOTTAPP.apkMgmt reports through EventBus, and the scroll arrows.
 * Order checks compare gridNames with expected lists and storedSequences with the database. The
 * launcher updates both after the key, so the checks go through waitFor.
 */
package cn.com.tortevan.ott.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.tortevan.ott.launcher.bean.ApkEvent;
import cn.com.tortevan.ott.launcher.tools.Const;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

public class MoveUninstallTest extends LauncherTestBase {

    /**
     * The settings entry's label, which is always the first tile in these tests.
     */
    private String settings() {
        return app().getString(R.string.setting_name);
    }

    /** Settings entry first, then E, D, C, B, A (newest first). */
    private void startWithFiveApps() {
        // The install time is the letter's char code, so A=65 through E=69. E is the newest and
        // comes first after the settings entry.
        for (String name : new String[] {"A", "B", "C", "D", "E"}) {
            installApp("com.example." + name.toLowerCase(), name, name.charAt(0), false);
        }
        startLauncher();
    }

    /** MENU on a grid tile: the edit popup for that app. */
    private PopupWindow menuOn(int position) {
        // Focuses the tile first so MENU applies to it. pressKey routes MENU through the view
        // root, where the activity can handle it.
        grid().findViewHolderForAdapterPosition(position).itemView.requestFocus();
        pressKey(KeyEvent.KEYCODE_MENU);
        return shadowOf(app()).getLatestPopupWindow();
    }

    private void startMoving(int position) {
        PopupWindow menu = menuOn(position);
        // OK on the move entry must close the popup and show the move hint.
        press(menu.getContentView().findViewById(R.id.ll_move), KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(menu.isShowing());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.layout_move_hint).getVisibility());
    }

    /**
     * Sequences in a fixed order: settings, then E, D, C, B, A. Expected lists are indexed by that
     * order, not by grid order.
     */
    private List<Long> storedSequences() {
        List<Long> sequences = new ArrayList<>();
        for (String pkg : new String[] {"cn.com.rulai.settings", "com.example.e", "com.example.d",
                "com.example.c", "com.example.b", "com.example.a"}) {
            // Throws if a package is not stored yet, which is why backCancelsAMove waits for six
            // stored rows first.
            sequences.add(TCBOTTAPP.databaseManager.get(pkg).getSequence());
        }
        return sequences;
    }

    @Test
    public void movedAppIsSavedInItsNewPlaceAndKeptAfterARestart() {
        startWithFiveApps();
        // Position 1 is E, because position 0 is the settings entry.
        PopupWindow menu = menuOn(1);
        assertEquals("E", ((TextView) menu.getContentView().findViewById(R.id.menu_appname)).getText().toString());
        assertEquals(View.VISIBLE, menu.getContentView().findViewById(R.id.ll_delete).getVisibility());
        press(menu.getContentView().findViewById(R.id.ll_move), KeyEvent.KEYCODE_DPAD_CENTER);

        // The grid fills columns of three, so positions 0–2 form the first column and 3–5 the
        // second. RIGHT from position 1 lands on 4. E is taken out of 1 and put at 4, which gives
        // settings, D, C, B, E, A.
        pressKey(KeyEvent.KEYCODE_DPAD_RIGHT);
        pressKey(KeyEvent.KEYCODE_DPAD_CENTER);

        List<String> moved = Arrays.asList(settings(), "D", "C", "B", "E", "A");
        waitFor(() -> gridNames().equals(moved));
        assertEquals(View.INVISIBLE, launcher.findViewById(R.id.layout_move_hint).getVisibility());
        // Each package's sequence is its new 1-based grid place. Settings is 1, E is 5, D 2, C 3,
        // B 4 and A 6, listed in storedSequences' order.
        waitFor(() -> storedSequences().equals(Arrays.asList(1L, 5L, 2L, 3L, 4L, 6L)));
        // Keeps the desktop view before the stop so the test can check that it left the EventBus.
        View closed = desktop();
        stopLauncher();
        assertFalse(EventBus.getDefault().isRegistered(closed));
        startLauncher();
        assertEquals(moved, gridNames());
    }

    @Test
    public void movesStopAtTheGridsEdges() {
        startWithFiveApps();
        // A is at 5, the bottom of the last column. DOWN and RIGHT find no place and leave it
        // there, UP takes it to 4, and OK swaps it with B.
        startMoving(5);
        pressKey(KeyEvent.KEYCODE_DPAD_DOWN);
        pressKey(KeyEvent.KEYCODE_DPAD_RIGHT);
        pressKey(KeyEvent.KEYCODE_DPAD_UP);
        pressKey(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> gridNames().equals(Arrays.asList(settings(), "E", "D", "C", "A", "B")));

        // The settings entry at 0 has no place above it or to its left, so the order stays the
        // same.
        startMoving(0);
        pressKey(KeyEvent.KEYCODE_DPAD_UP);
        pressKey(KeyEvent.KEYCODE_DPAD_LEFT);
        pressKey(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> gridNames().equals(Arrays.asList(settings(), "E", "D", "C", "A", "B")));

        // to the last place: focus comes back to it and the tiles take focus again
        startMoving(4);
        pressKey(KeyEvent.KEYCODE_DPAD_DOWN);
        pressKey(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> gridNames().equals(Arrays.asList(settings(), "E", "D", "C", "B", "A")));
        // The moved tile, now last, must hold focus, and the movie tile must be focusable once the
        // move ends.
        waitFor(() -> grid().getChildAt(5).hasFocus());
        assertTrue(launcher.findViewById(R.id.movie).isFocusable());
    }

    @Test
    public void backCancelsAMoveAndDoesNotCloseTheHomeScreen() {
        startWithFiveApps();
        // Waits for all six packages to be stored, since storedSequences fails on a missing one.
        waitFor(() -> TCBOTTAPP.databaseManager.size() == 6);
        List<Long> stored = storedSequences();
        startMoving(1);
        // E moves for now to 4. BACK must restore the order, leave the stored sequences as they
        // were and not finish the activity.
        pressKey(KeyEvent.KEYCODE_DPAD_RIGHT);

        pressKey(KeyEvent.KEYCODE_BACK);

        waitFor(() -> gridNames().equals(Arrays.asList(settings(), "E", "D", "C", "B", "A")));
        assertEquals(View.INVISIBLE, launcher.findViewById(R.id.layout_move_hint).getVisibility());
        assertEquals(stored, storedSequences());
        assertFalse(launcher.isFinishing());
    }

    @Test
    public void deleteStartsTheSystemUninstallerAndTheGridFollowsPackageBroadcasts() throws Exception {
        startWithFiveApps();
        PopupWindow menu = menuOn(0);
        // The settings entry has no delete entry.
        assertEquals(View.INVISIBLE, menu.getContentView().findViewById(R.id.ll_delete).getVisibility());
        // Only a BACK down event, sent straight to the move entry, closes the popup.
        menu.getContentView().findViewById(R.id.ll_move)
                .dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(menu.isShowing());

        menu = menuOn(3);
        // Position 3 is C (settings, E, D, C), so the delete intent names package com.example.c.
        press(menu.getContentView().findViewById(R.id.ll_delete), KeyEvent.KEYCODE_DPAD_CENTER);
        Intent uninstall = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:com.example.c"), uninstall.getData());

        // The test removes the package and broadcasts the removal itself, as the system does after
        // an uninstall.
        uninstallApp("com.example.c");
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.c")));
        waitFor(() -> gridNames().equals(Arrays.asList(settings(), "E", "D", "B", "A")));

        // F's install time is 70, the newest, yet the grid appends F at the end instead of sorting
        // it first.
        installApp("com.example.f", "F", 'F', false);
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.f")));
        shadowOf(Looper.getMainLooper()).idle();
        // until the desktop takes synApps' new list, it counts the apps that the grid shows
        for (int i = 0; i < 400 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        assertEquals(grid().getAdapter().getItemCount(), desktop().getAppCount());
        waitFor(() -> gridNames().equals(Arrays.asList(settings(), "E", "D", "B", "A", "F")));

        // an app uninstalled elsewhere leaves the grid, whatever the menu chose last
        uninstallApp("com.example.e");
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.e")));
        waitFor(() -> gridNames().equals(Arrays.asList(settings(), "D", "B", "A", "F")));
    }

    /** Records what ApkTools posts. */
    public static class Events {
        /**
         * Event states in the order they arrive.
         */
        final List<Integer> states = new ArrayList<>();

        @Subscribe
        public void onEvent(ApkEvent event) {
            states.add(event.getState());
        }
    }

    @Test
    public void silentUninstallReportsItsStatesAndAFailureFallsBackToTheSystemUninstaller() throws Exception {
        startWithFiveApps();
        PopupWindow menu = menuOn(3);
        menu.getContentView().findViewById(R.id.ll_move)
                .dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Events events = new Events();
        EventBus.getDefault().register(events);
        // The "packages" file in the folder that PM_DATA names lists the packages present. The
        // first uninstall finds com.example.c there and empties the file. The second finds
        // nothing, reports a failure and then the initial state, and starts ACTION_DELETE instead.
        File packages = new File(System.getenv("PM_DATA"), "packages");
        packages.getParentFile().mkdirs();
        try {
            Files.write(packages.toPath(), "com.example.c\n".getBytes());
            TCBOTTAPP.apkMgmt.uninstallApk("com.example.c", 0);
            waitFor(() -> events.states.size() == 2);
            assertEquals(Arrays.asList(Const.MSG_APK_UNINSTALLING, Const.MSG_APK_UNINSTALL_OK), events.states);
            assertEquals("", new String(Files.readAllBytes(packages.toPath())));
            // A successful silent uninstall starts no activity.
            assertNull(shadowOf(app()).getNextStartedActivity());

            events.states.clear();
            TCBOTTAPP.apkMgmt.uninstallApk("com.example.c", 0);
            waitFor(() -> events.states.size() == 3);
            assertEquals(Arrays.asList(Const.MSG_APK_UNINSTALLING, Const.MSG_APK_UNINSTALL_FAIL,
                    Const.MSG_APK_UNINSTALL_INIT), events.states);
            Intent fallback = shadowOf(app()).getNextStartedActivity();
            assertEquals(Intent.ACTION_DELETE, fallback.getAction());
            assertEquals(Uri.parse("package:com.example.c"), fallback.getData());
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void scrollArrowsFollowTheGridByKeysAndTouch() {
        // 14 apps plus the settings entry make 15 tiles, which is five columns of three.
        for (int i = 0; i < 14; i++) {
            installApp("com.example.app" + i, "App" + i, 1000 + i, false);
        }
        startLauncher();
        View left = launcher.findViewById(R.id.left_arrow);
        View right = launcher.findViewById(R.id.right_arrow);
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals(View.INVISIBLE, left.getVisibility());

        grid().findViewHolderForAdapterPosition(0).itemView.requestFocus();
        for (int i = 0; i < 5; i++) {
            // Four RIGHTs reach the last column and the fifth finds none. The right arrow must
            // then hide and the left arrow show.
            pressKey(KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        assertEquals(View.INVISIBLE, right.getVisibility());
        assertEquals(View.VISIBLE, left.getVisibility());

        for (int i = 0; i < 7; i++) {
            pressKey(KeyEvent.KEYCODE_DPAD_LEFT);
        }
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals(View.INVISIBLE, left.getVisibility());

        HorizontalScrollView scroll = (HorizontalScrollView) launcher.findViewById(R.id.scroll_view);
        // Scrolls to the largest offset, the content's width minus the viewport's. The MOVE event
        // is what lets the arrows follow a touch scroll.
        scroll.scrollTo(scroll.getChildAt(0).getWidth() - scroll.getWidth(), 0);
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
        assertEquals(View.INVISIBLE, right.getVisibility());
        assertEquals(View.VISIBLE, left.getVisibility());
        scroll.scrollTo(0, 0);
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
        assertEquals(View.INVISIBLE, left.getVisibility());
    }
}
