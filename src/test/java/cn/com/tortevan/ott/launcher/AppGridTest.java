/*
 * Robolectric tests of the app grid and its database: starting apps from tiles, keeping the
 * viewer's order across restarts, querying stored rows and failing when the database cannot open.
 * They rely on LauncherTestBase's helpers to install apps, start and stop the launcher and read
 * the grid. In these tests the settings entry comes first in the grid.
 */
package cn.com.tortevan.ott.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.view.KeyEvent;

import cn.com.tortevan.ott.launcher.bean.DbBean;
import cn.com.tortevan.ott.launcher.db.DataBaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;

public class AppGridTest extends LauncherTestBase {

    @Test
    public void okOnATileStartsItsAppAndOnTheSettingsEntryItsAction() {
        installApp("com.example.tv", "TV", 1000, false);
        startLauncher();

        // Child 1 is the one installed app, since child 0 is the settings entry.
        grid().getChildAt(1).requestFocus();
        pressKey(KeyEvent.KEYCODE_DPAD_CENTER);
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.tv", "com.example.tv.Main"), started.getComponent());
        // The flags are compared whole, so any extra flag on the launch intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, started.getFlags());

        grid().getChildAt(0).requestFocus();
        pressKey(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("cn.com.rulai.settings", shadowOf(app()).getNextStartedActivity().getAction());
    }

    @Test
    public void storedOrderIsKeptAcrossARestartWhileRemovedAppsGoAndNewOnesAreAppended() {
        installApp("com.example.a", "A", 1000, false);
        installApp("com.example.b", "B", 2000, false);
        installApp("com.example.c", "C", 3000, false);
        startLauncher();
        String settings = app().getString(R.string.setting_name);
        // With no stored order, apps appear newest first by install time after settings: C (3000),
        // B (2000), A (1000).
        assertEquals(Arrays.asList(settings, "C", "B", "A"), gridNames());
        // the viewer's own order, as moving apps stores it
        TCBOTTAPP.databaseManager.update("com.example.a", 2);
        TCBOTTAPP.databaseManager.update("com.example.b", 3);
        TCBOTTAPP.databaseManager.update("com.example.c", 4);
        stopLauncher();

        uninstallApp("com.example.b");
        installApp("com.example.d", "D", 4000, false);
        startLauncher();

        // After the restart A and C keep sequences 2 and 4, B's row is gone, and the new D is
        // placed after them, giving A, C, D.
        assertEquals(Arrays.asList(settings, "A", "C", "D"), gridNames());
        List<DbBean> rows = TCBOTTAPP.databaseManager.gets();
        rows.sort(Comparator.comparingLong(DbBean::getSequence));
        List<String> stored = new ArrayList<>();
        for (DbBean row : rows) {
            stored.add(row.getPkgName());
        }
        assertEquals(Arrays.asList("cn.com.rulai.settings", "com.example.a", "com.example.c", "com.example.d"), stored);
        assertNull(TCBOTTAPP.databaseManager.get("com.example.b"));
    }

    @Test
    public void queryFindsAPackagesRowsByTheirStoredValue() {
        ContentValues row = new ContentValues();
        row.put("pkgname", "com.example.a");
        row.put("value", "{\"type\":\"game\"}");
        // The row goes straight into the applist table, so query is checked on data no manager
        // wrote, through both the shared manager and a fresh one.
        new DataBaseHelper(app()).getWritableDatabase().insert("applist", null, row);
        assertEquals(1, TCBOTTAPP.databaseManager.query("com.example.a", "game").size());
        assertEquals(1, new cn.com.tortevan.ott.launcher.db.DataBaseManager(app()).query("com.example.a", "game").size());
    }

    @Test
    public void aDatabaseThatCannotOpenFailsTheCallAndLocksOutNoOtherThread() throws Exception {
        // A directory at the database's path keeps it from opening, so add must report 0.
        app().getDatabasePath("applist").mkdirs();
        assertEquals(0, TCBOTTAPP.databaseManager.add(new DbBean()));
        // If the failed add left a lock held, remove would block here, and the thread would still
        // be alive after the 5 s join.
        Thread other = new Thread(() -> TCBOTTAPP.databaseManager.remove("com.example.a"));
        other.start();
        other.join(5000);
        assertFalse(other.isAlive());
    }
}
