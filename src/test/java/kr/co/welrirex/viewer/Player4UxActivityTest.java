package kr.co.welrirex.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.PluginHost;

@RunWith(RobolectricTestRunner.class)
public class Player4UxActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** dir/book.zip names the content; dir/book/book.zip holds it. */
    File book(String... entries) throws Exception {
        File dir = tmp.newFolder();
        File bookDir = new File(dir, "book");
        bookDir.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(bookDir, "book.zip")))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(("data of " + entry).getBytes());
                zip.closeEntry();
            }
        }
        return new File(dir, "book.zip");
    }

    @Test(timeout = 60000)
    public void opensLoadsAndCloses() throws Exception {
        File book = book("document.st", "img/a.png");
        PluginHost host = new PluginHost();
        Map<String, Object> args = new HashMap<>();
        args.put("contentsPath", book.getPath());
        host.call("startUgenesisHelper", args);
        assertTrue(new File(book.getParent(), "book/img/a.png").exists());
        assertEquals(true, host.lastToDart("loadedListener").get("success"));
    }
}
