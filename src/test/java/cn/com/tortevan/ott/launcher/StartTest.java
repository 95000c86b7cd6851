/*
 * Checks the first screen: both tiles show their default labels and images, and the grid lists the
 * settings entry first, then the apps, newest first. Three tiles fill one column, so one
 * reflection is shown.
 */
package cn.com.tortevan.ott.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import java.util.Arrays;

import org.junit.Test;

public class StartTest extends LauncherTestBase {

    @Test
    public void desktopShowsTilesAndAppsAfterTheSettingsEntry() {
        // Installed out of order, with times 1000, 3000 and 2000. The grid must still show New,
        // Mid, Old.
        installApp("com.example.old", "Old", 1000, false);
        installApp("com.example.new", "New", 3000, false);
        installApp("com.example.mid", "Mid", 2000, false);
        startLauncher();

        assertEquals(app().getString(R.string.item_default_movie_text), tileName(R.id.movie));
        assertEquals(app().getString(R.string.item_default_store_text), tileName(R.id.store));
        assertNotNull(((ImageView) launcher.findViewById(R.id.float_movie)).getDrawable());
        assertNotNull(((ImageView) launcher.findViewById(R.id.invert_store)).getDrawable());
        assertEquals(Arrays.asList(app().getString(R.string.setting_name), "New", "Mid", "Old"), gridNames());
        // one full column of three: one reflection
        assertEquals(1, ((RecyclerView) launcher.findViewById(R.id.recycler_reflection)).getAdapter().getItemCount());
    }
}
