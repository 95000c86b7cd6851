/*
 * Tests of the movie and store tiles. OK on a tile starts the package linked under
 * ITEM1_CONN_PKGNAME or ITEM2_CONN_PKGNAME in shared preferences, and a link to a package that is
 * not installed shows a toast. MENU on a tile opens a popup with an app list and a cover list.
 * Choosing an app stores the link and relabels the tile, and choosing a cover changes its image;
 * both are shown again after a restart. Popup lists fill after the key, so items are fetched
 * through waitFor.
 */
package cn.com.tortevan.ott.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.tortevan.ott.launcher.tools.Const;
import cn.com.tortevan.ott.launcher.tools.Tools;
import cn.com.tortevan.ott.launcher.view.ItemView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RecommendTileTest extends LauncherTestBase {

    private int coverOf(int floatId) {
        // The resource id the float image's drawable was created from, to compare with R.drawable
        // ids.
        return shadowOf(((ImageView) launcher.findViewById(floatId)).getDrawable()).getCreatedFromResId();
    }

    /** MENU on a tile: the bottom popup, once its lists are laid out. */
    private PopupWindow openPopup(int tileId) {
        launcher.findViewById(tileId).requestFocus();
        pressKey(KeyEvent.KEYCODE_MENU);
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        // The popup shows first, and its app list is laid out after that.
        waitFor(() -> popup.isShowing() && list(popup, R.id.applist).getChildCount() > 0);
        return popup;
    }

    /** The list's item at an adapter position, scrolled into view. */
    private static View item(RecyclerView list, int position) {
        // A RecyclerView holds holders only for attached items, so the item is scrolled in first.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView list(PopupWindow popup, int id) {
        return (RecyclerView) popup.getContentView().findViewById(id);
    }

    @Test
    public void okOnATileOpensItsLinkedApp() {
        installApp("com.example.tv", "TV", 1000, false);
        // Stored before the start, so the launcher finds the link from the beginning.
        Tools.saveStringSP(app(), Const.ITEM1_CONN_PKGNAME, "com.example.tv");
        startLauncher();

        launcher.findViewById(R.id.movie).requestFocus();
        pressKey(KeyEvent.KEYCODE_DPAD_CENTER);

        assertEquals("com.example.tv", shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void aLinkedAppThatIsNotInstalledShowsAToast() {
        Tools.saveStringSP(app(), Const.ITEM2_CONN_PKGNAME, "com.example.gone");
        startLauncher();

        // Uses a click instead of a key; the link names a package that was never installed.
        launcher.findViewById(R.id.store).performClick();

        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(app().getString(R.string.desktop_no_item_hint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuLinksATileToAnAppAndACoverThatAreShownAgainAfterARestart() {
        installApp("com.example.tv", "TV", 1000, false);
        startLauncher();
        // Kept to check that linking an app sets a new reflection drawable.
        Drawable reflection = ((ImageView) launcher.findViewById(R.id.invert_movie)).getDrawable();

        PopupWindow popup = openPopup(R.id.movie);
        // Position 1 holds TV, the only installed app.
        View tvItem = item(list(popup, R.id.applist), 1);
        assertEquals("TV", ((TextView) tvItem.findViewById(R.id.recName)).getText().toString());
        press(tvItem, KeyEvent.KEYCODE_DPAD_CENTER);

        assertFalse(popup.isShowing());
        assertEquals("com.example.tv", Tools.getStringSP(app(), Const.ITEM1_CONN_PKGNAME, ""));
        assertEquals("TV", tileName(R.id.movie));
        // assertNotSame checks identity, so the reflection must be a new object and not the same
        // one redrawn.
        assertNotSame(reflection, ((ImageView) launcher.findViewById(R.id.invert_movie)).getDrawable());

        popup = openPopup(R.id.movie);
        // the current link is marked and focused
        View linked = list(popup, R.id.applist).findViewHolderForAdapterPosition(1).itemView;
        waitFor(linked::hasFocus);
        assertEquals(View.VISIBLE, linked.findViewById(R.id.selectHint).getVisibility());
        // focus on the cover button shows the covers
        popup.getContentView().findViewById(R.id.btn_sel_img).requestFocus();
        View cover = item(list(popup, R.id.imglist), 0);
        assertEquals("游戏", ((TextView) cover.findViewById(R.id.recName)).getText().toString());
        press(cover, KeyEvent.KEYCODE_DPAD_CENTER);

        assertEquals(R.drawable.float_youxi, coverOf(R.id.float_movie));
        stopLauncher();

        startLauncher();
        assertEquals("TV", tileName(R.id.movie));
        assertEquals(R.drawable.float_youxi, coverOf(R.id.float_movie));
        // The store tile's cover was never changed and stays float_yuedu.
        assertEquals(R.drawable.float_yuedu, coverOf(R.id.float_store));

        ((ItemView) launcher.findViewById(R.id.movie)).reBackAllView(0);
        assertEquals(app().getString(R.string.item_default_movie_text), tileName(R.id.movie));
    }

    @Test
    public void onlyTheFirstCoverHandsLeftToTheCoverButton() {
        startLauncher();
        PopupWindow popup = openPopup(R.id.store);
        popup.getContentView().findViewById(R.id.btn_sel_img).requestFocus();
        RecyclerView covers = list(popup, R.id.imglist);
        // walking through the covers recycles the first one's holder for later ones
        for (int i = 0; i < covers.getAdapter().getItemCount(); i++) {
            // Only the first cover points left to the cover button. A reused holder bound to a
            // later cover must give NO_ID.
            assertEquals(i == 0 ? R.id.btn_sel_img : View.NO_ID, item(covers, i).getNextFocusLeftId());
        }
    }

    @Test
    public void backClosesThePopupWithoutLinking() {
        startLauncher();
        PopupWindow popup = openPopup(R.id.store);

        // BACK on the first app closes the popup and leaves the store link unset, so the default
        // "" comes back.
        press(list(popup, R.id.applist).getChildAt(0), KeyEvent.KEYCODE_BACK);

        assertFalse(popup.isShowing());
        assertEquals("", Tools.getStringSP(app(), Const.ITEM2_CONN_PKGNAME, ""));
    }
}
