/*
 * Tests the full-screen image viewer as the image preview opens it: a current url and the list of
 * urls. One test pages through a local file and two server images, checking the position title and
 * that saving writes each image's exact bytes into the gallery folder; the other shows the viewer
 * closing when no current image is given.
 */
package com.youdao.crackingenglish.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;

import com.youdao.crackingenglish.AppTestBase;
import com.youdao.crackingenglish.JobSupport;
import com.youdao.crackingenglish.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

public class ImagePagerActivityTest extends AppTestBase {

    /**
     * Images served by the local servers, read here to compare with what was saved.
     */
    private static final File MEDIA = new File(System.getProperty("stubs.server.dir"), "data/media");

    /** Opens the viewer as the bridge's image preview does. */
    private static ImagePagerActivity open(String current, String... urls) {
        // The viewer reads exactly these two extras; currentUrl picks the starting page among
        // urls.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePagerActivity.class)
                .putExtra("currentUrl", current)
                .putStringArrayListExtra("urls", new ArrayList<>(Arrays.asList(urls)));
        return Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
    }

    private static void save(ImagePagerActivity activity) {
        // Reset first so a toast from an earlier save cannot end the wait below.
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.save);
        // Saving finishes off the main thread and reports by toast, so the looper runs until one
        // shows.
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.save_image_to_dcim), ShadowToast.getTextOfLatestToast());
    }

    /** True once the page of this url has loaded (the viewer tags it with what it saves). */
    private static boolean shown(ViewPager pager, String url) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The viewer tags a page with its url once loaded, so a match means the image is ready
            // to save.
            if (url.equals(pager.getChildAt(i).getTag(R.id.tag))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pagesShowPositionAndSaveLocalAndDownloadedImagesToGallery() throws Exception {
        // The downloader checks free space before writing, and without it the remote save cannot
        // happen.
        JobSupport.freeStorage();
        File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "youdao/photos");
        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        Files.copy(new File(MEDIA, "blue.png").toPath(), local.toPath());
        String remote = "http://api.example/oral/media/green.png";

        // The current url is second of three, so the title is its 1-based position over the count.
        ImagePagerActivity activity = open(remote, "file://" + local.getPath(), remote, "http://api.example/oral/media/level.png");
        assertEquals("2/3", activity.getTitle().toString());
        ViewPager pager = activity.findViewById(R.id.imagepager_viewpager);
        idleUntil(() -> shown(pager, remote));
        save(activity);
        // The remote save downloads first, so the file is waited for; exactly one file also shows
        // nothing else was written.
        idleUntil(() -> gallery.list() != null && gallery.list().length == 1);
        // The gallery copy matches the server's bytes, so the download is saved unchanged.
        assertArrayEquals(Files.readAllBytes(new File(MEDIA, "green.png").toPath()),
                Files.readAllBytes(gallery.listFiles()[0].toPath()));

        pager.setCurrentItem(0);
        // Moving the pager updates the title to the new position.
        assertEquals("1/3", activity.getTitle().toString());
        save(activity);
        // No wait here: by the time the toast shows, the local copy is written, keeping its file
        // name.
        assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(new File(gallery, "shot.png").toPath()));

        ImagePagerActivity single = open("file://" + local.getPath(), "file://" + local.getPath());
        // A single url gives "1/1".
        assertEquals("1/1", single.getTitle().toString());
    }

    @Test
    public void viewerWithoutCurrentImageCloses() {
        // A null current url makes the viewer finish during setup.
        ImagePagerActivity activity = open(null, "http://api.example/oral/media/green.png");
        assertTrue(activity.isFinishing());
    }
}
