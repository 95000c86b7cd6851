/*
 * Runs the launcher and NetOps against a RecommendServer on port 8765 that serves a properties
 * file. The file holds recommend texts under the CIBN and APPSTORE keys and one app entry
 * (package, name, versionCode 2, apk file). A fresh data file and server are made before each test
 * and stopped after it, and any downloaded file is deleted first. Installs are read back from the
 * "installed" log under PM_DATA, which gets one path per install. Tests check tile labels, update
 * marking, download with size and MD5 checks, the storage choice and the install dialog.
 */
package cn.com.tortevan.ott.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import cn.com.tortevan.ott.launcher.bean.AppNetBean;
import cn.com.tortevan.ott.launcher.bean.NetReturnBean;
import cn.com.tortevan.ott.launcher.bean.RecommendBean;
import cn.com.tortevan.ott.launcher.bll.NetOps;
import cn.com.tortevan.ott.launcher.tools.Const;
import cn.com.tortevan.ott.launcher.tools.MD5;
import cn.com.tortevan.ott.launcher.tools.Tools;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowAlertDialog;

import recommendserver.RecommendServer;

/** The launcher against the recommend / update stand-in on this machine. */
public class ServerTest extends LauncherTestBase {
    /**
     * Longer than 20 characters, so the tile and the stored label keep only its first 20.
     */
    private static final String MOVIE_TEXT = "今日推荐：一部很长很长很长很长很长的热门电影合集";
    private static final File STORAGE = new File("/storage/emulated/legacy");
    /**
     * Where the update of the app named Movie is saved when the box storage exists.
     */
    private static final File DOWNLOADED = new File(STORAGE, "Movie.apk");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private RecommendServer server;
    private File data;
    /**
     * The bytes served as movie.apk. Size and MD5 checks compare against these bytes.
     */
    private byte[] apk = "APK of com.example.movie, version 2".getBytes(StandardCharsets.UTF_8);

    @Before
    public void startServer() throws Exception {
        data = folder.newFile("server.properties");
        Files.write(data.toPath(), ("recommend.CIBN=" + MOVIE_TEXT + "\nrecommend.APPSTORE=Store pick\n"
                + "app.1.packageName=com.example.movie\napp.1.name=Movie\napp.1.versionCode=2\napp.1.apk=movie.apk\n")
                .getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder.getRoot(), "movie.apk").toPath(), apk);
        // The port is fixed, so stopServer must run after every test before the next can bind it.
        server = RecommendServer.start(data, 8765);
        STORAGE.mkdirs();
        DOWNLOADED.delete();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private List<String> installed() throws Exception {
        File log = new File(System.getenv("PM_DATA"), "installed");
        // No log yet means nothing has been installed.
        return log.exists() ? Files.readAllLines(log.toPath()) : new ArrayList<>();
    }

    @Test
    public void recommendationsBecomeTheTilesLabels() {
        startLauncher();

        // The short store text is kept whole, both on the tile and in ITEM2_TEXT.
        waitFor(() -> tileName(R.id.store).equals("Store pick"));
        assertEquals(MOVIE_TEXT.substring(0, 20), tileName(R.id.movie));
        assertEquals(MOVIE_TEXT.substring(0, 20), Tools.getStringSP(app(), Const.ITEM1_TEXT, ""));
        assertEquals("Store pick", Tools.getStringSP(app(), Const.ITEM2_TEXT, ""));
    }

    @Test
    public void aFailedStatusGivesNoRecommendationsAndNoApps() {
        // Without its data file the server answers with a failed status: status "0", an error
        // starting "no data" and no data at all.
        data.delete();
        NetReturnBean recommend = NetOps.getRecommendDetail(app());
        assertEquals("0", recommend.status);
        assertTrue(recommend.error.startsWith("no data"));
        assertNull(recommend.cibnRecData);
        assertNull(NetOps.getAppDetail(app()).arrListData);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void appDetailsMarkOnlyOlderInstalledAppsAndFindTheLinkedOnes() {
        // The installed version 2 equals the server's 2, so the app counts as installed but needs
        // no update. Linked to the store tile, the same bean is storeUpData, and cibnUpData stays
        // null because the movie tile has no link.
        installApp("com.example.movie", "Movie", 1000, false, 2);
        Tools.saveStringSP(app(), Const.ITEM2_CONN_PKGNAME, "com.example.movie");
        NetReturnBean current = NetOps.getAppDetail(app());
        AppNetBean movie = ((List<AppNetBean>) current.arrListData).get(0);
        assertTrue(movie.installed);
        assertFalse(movie.needUpdate);
        // The size is the served byte count, written as a string.
        assertEquals(String.valueOf(apk.length), movie.size);
        assertEquals(MD5.md5SumString(new String(apk, StandardCharsets.UTF_8)), movie.md5);
        assertSame(movie, current.storeUpData);
        assertNull(current.cibnUpData);

        // Installing it again as version 1, older than the server's 2, marks it for update.
        installApp("com.example.movie", "Movie", 1000, false, 1);
        assertTrue(((List<AppNetBean>) NetOps.getAppDetail(app()).arrListData).get(0).needUpdate);
        RecommendBean cibn = (RecommendBean) NetOps.getRecommendDetail(app()).cibnRecData;
        assertEquals(MOVIE_TEXT, cibn.text);
    }

    /** Starts the launcher with the movie tile linked to an older movie app: the path installed. */
    private String installedUpdate() throws Exception {
        // Version 1 is older than the server's version 2 and is linked to the movie tile, so
        // starting the launcher downloads and installs the update. The method returns the log line
        // that install added.
        installApp("com.example.movie", "Movie", 1000, false, 1);
        Tools.saveStringSP(app(), Const.ITEM1_CONN_PKGNAME, "com.example.movie");
        int before = installed().size();

        startLauncher();

        // Wraps the checked exception from reading the log so it fits the BooleanSupplier.
        waitFor(() -> {
            try {
                return installed().size() == before + 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return installed().get(before);
    }

    @Test
    public void aLinkedAppWithAnUpdateIsDownloadedVerifiedAndInstalled() throws Exception {
        // a stale file at the download path is replaced
        Files.write(DOWNLOADED.toPath(), "stale".getBytes(StandardCharsets.UTF_8));
        // The file at the download path must hold exactly the served bytes afterwards.
        assertEquals(DOWNLOADED.getPath(), installedUpdate());
        assertArrayEquals(apk, Files.readAllBytes(DOWNLOADED.toPath()));
    }

    @Test
    public void withoutTheBoxStorageTheUpdateGoesToTheSdCard() throws Exception {
        File card = new File("/storage/external_storage/sdcard");
        File aside = new File(STORAGE.getPath() + ".aside");
        card.mkdirs();
        // With the box storage moved away, the update must land on the SD card. The finally block
        // puts the storage back and removes the card folders for later tests.
        assertTrue(STORAGE.renameTo(aside));
        try {
            assertEquals(new File(card, "Movie.apk").getPath(), installedUpdate());
        } finally {
            aside.renameTo(STORAGE);
            new File(card, "Movie.apk").delete();
            card.delete();
            card.getParentFile().delete();
        }
    }

    @Test
    public void notEnoughFreeSpaceStopsTheDownload() throws Exception {
        startLauncher();
        int before = installed().size();
        // The declared size is Long.MAX_VALUE, more than any free space. No file may appear and
        // nothing may be installed.
        TCBOTTAPP.apkMgmt.downloadApp("Movie", "http://localhost:8765/apk/movie.apk", MD5.md5SumFile(
                new File(folder.getRoot(), "movie.apk").getPath()), String.valueOf(Long.MAX_VALUE));
        // About one second of idling and sleeping, to give a download that should not happen time
        // to show.
        for (int i = 0; i < 20; i++) {
            waitFor(() -> true);
            Thread.sleep(50);
        }
        assertFalse(DOWNLOADED.exists());
        assertEquals(before, installed().size());
    }

    @Test
    public void updateDialogYesStartsTheSystemInstallerAndNoDoesNot() {
        startLauncher();
        desktop().showUpdateDialog("Movie");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // No starts no activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        assertNull(shadowOf(app()).getNextStartedActivity());

        desktop().showUpdateDialog("Movie");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // peek leaves the intent in the queue, and getNextStartedActivity then takes it.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(new File(Const.DOWNLOAD_APK_PATH + "Movie.apk")), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
