/*
 * Runs the launcher against a local recommend and update server on port 8765 with seven installed
 * apps. It waits for item 1's text to be stored and for Movie.apk to appear, then saves the decor
 * view as target/launcher.png. The server is stopped in finally, so a failed wait or draw still
 * frees the port.
 */
package cn.com.tortevan.ott.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import cn.com.tortevan.ott.launcher.tools.Const;
import cn.com.tortevan.ott.launcher.tools.Tools;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import recommendserver.RecommendServer;

/**
 * The README's start command (not part of the test run): starts the recommend / update stand-in
 * and the launcher with a few apps installed, then writes a screenshot of the desktop.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherScreenshot extends LauncherTestBase {

    @Test
    public void start() throws Exception {
        // The directory is created before anything starts; Movie.apk is later expected to appear
        // in it.
        new File("/storage/emulated/legacy").mkdirs();
        RecommendServer server = RecommendServer.start(new File("stubs/server/server.properties"), 8765);
        try {
            installApp("com.example.movie", "Movie", 1000, false);
            installApp("com.example.music", "Music", 2000, false);
            installApp("com.example.browser", "Browser", 3000, false);
            installApp("com.example.weather", "Weather", 4000, true);
            installApp("com.example.games", "Games", 5000, false);
            installApp("com.example.news", "News", 6000, false);
            installApp("com.example.video", "Video", 7000, false);
            Tools.saveStringSP(app(), Const.ITEM1_CONN_PKGNAME, "com.example.movie");
            startLauncher();
            waitFor(() -> !Tools.getStringSP(app(), Const.ITEM1_TEXT, "").isEmpty());
            // The wait that follows is for Movie.apk, so focusing grid child 1 is what the run
            // expects to lead to that file.
            grid().getChildAt(1).requestFocus();
            waitFor(() -> new File("/storage/emulated/legacy/Movie.apk").exists());

            View root = launcher.getWindow().getDecorView();
            // Drawing after both waits lets the picture include the fetched text. The quality
            // argument of 100 has no effect on PNG, which is lossless.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/launcher.png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot of the desktop: " + png);
        } finally {
            server.stop();
        }
    }
}
