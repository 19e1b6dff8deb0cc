/*
 * Tests of the archive rules behind listing, browsing and extracting. setUp builds a small source
 * tree and zips it twice, once plain and once with a password. The tests check ArchiveChecker's
 * verdicts, how ExtractTask picks and fills its output folder, how ListArchiveTask lists entries
 * by path, and how ZipExtractTask extracts picked entries or fails when space runs short. The last
 * test builds a RAR and runs the same steps on it.
 */
package unnamed;

import android.os.Environment;

import com.github.junrar.exception.RarException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.exception.ZipException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.my.file.free.function.MediaTestSupport.rar;
import static com.my.file.free.function.MediaTestSupport.write;
import static com.my.file.free.function.MediaTestSupport.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The archive rules the list, browse and extract jobs rest on: the checks, the output folder
 * name, a wrong password, a broken archive, the space rule and reading a RAR.
 */
@RunWith(RobolectricTestRunner.class)
public class ArchiveRulesTest {
    /**
     * Rebuilt before each test under external storage, together with the two archives below.
     */
    private File dir;
    private File plain;
    private File locked;

    @Before
    public void setUp() throws Exception {
        dir = new File(Environment.getExternalStorageDirectory(), "archives");
        File src = new File(dir, "src");
        write(new File(src, "top.txt"), "top".getBytes());
        write(new File(src, "inner/deep.txt"), "deep".getBytes());
        // A null password gives an unencrypted zip of the same tree.
        plain = zip(new File(dir, "plain.zip"), src, null);
        locked = zip(new File(dir, "locked.zip"), src, "secret");
    }

    /**
     * Reads the whole file as UTF-8 text.
     */
    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void checksTellPlainEncryptedAndBrokenArchives() throws Exception {
        File broken = write(new File(dir, "broken.zip"), "not a zip at all".getBytes());
        assertTrue(ArchiveChecker.isArchive(plain));
        assertFalse(ArchiveChecker.isEncrypted(plain));
        assertTrue(ArchiveChecker.isEncrypted(locked));
        assertTrue(ArchiveChecker.isPasswordProtected(locked));
        // An encrypted archive still counts as readable, not corrupted.
        assertFalse(ArchiveChecker.isCorrupted(locked));
        // A broken archive is no archive for the lists, and the detail dialog's check throws.
        assertFalse(ArchiveChecker.isArchive(broken));
        try {
            ArchiveChecker.isEncrypted(broken);
            fail("a broken zip can't be read");
        } catch (ZipException expected) {
        }
        File brokenRar = write(new File(dir, "broken.rar"), "not a rar".getBytes());
        assertFalse(ArchiveChecker.isRarArchive(brokenRar));
        try {
            ArchiveChecker.isEncrypted(brokenRar);
            fail("a broken rar can't be read");
        } catch (RarException expected) {
        }
    }

    @Test
    public void extractionFolderTakesTheFirstFreeName() throws Exception {
        ExtractTask task = new ExtractTask();
        // extractArchive returns the folder it extracted into.
        String first = task.extractArchive(plain.getPath(), null);
        String second = task.extractArchive(plain.getPath(), null);
        assertEquals(new File(dir, "plain").getPath(), first);
        // The first run takes "plain" next to the archive. The second finds that name taken and
        // uses "plain(1)".
        assertEquals(new File(dir, "plain(1)").getPath(), second);
        assertEquals("deep", read(new File(second, "inner/deep.txt")));
    }

    @Test
    public void rightPasswordExtractsAndWrongPasswordFails() throws Exception {
        ExtractTask task = new ExtractTask();
        // A wrong password gives null rather than an exception.
        assertNull(task.extractArchive(locked.getPath(), "wrong"));
        String out = task.extractArchive(locked.getPath(), "secret");
        assertEquals("top", read(new File(out, "top.txt")));
    }

    @Test
    public void selectedFolderEntryExtractsWhatIsInside() throws Exception {
        // An empty path lists the archive's top level. The only folder there is inner.
        List<ZipPreviewFileBean> root = new ListArchiveTask().listEntries(plain.getPath(), "", null);
        List<ZipPreviewFileBean> picked = new ArrayList<>();
        for (ZipPreviewFileBean bean : root) {
            if (bean.isDirectory()) {
                picked.add(bean);
            }
        }
        assertEquals(1, picked.size());
        // With an empty base path, extracting the picked folder entry keeps its inner/ prefix
        // under the output folder.
        String out = new ZipExtractTask().doInBackground(plain.getPath(), "", picked);
        assertEquals("deep", read(new File(out, "inner/deep.txt")));
        // Only the picked entry is extracted, so the top-level file is absent.
        assertFalse(new File(out, "top.txt").exists());
    }

    @Test
    public void notEnoughSpaceFails() throws Exception {
        ZipArchive archive = new ZipArchive(plain);
        ZipItem item = archive.getItems().get(0);
        // Sets the entry's size to a value no storage can hold, so the space check must fail.
        item.getHeader().setUncompressedSize(Long.MAX_VALUE / 2);
        List<ZipPreviewFileBean> picked = new ArrayList<>();
        picked.add(new ZipPreviewFileBean(item));
        // A failed space check gives null instead of an output folder.
        assertNull(new ZipExtractTask().doInBackground(plain.getPath(), "", picked));
    }

    @Test
    public void rarIsListedAndExtractedThroughJunrar() throws Exception {
        File archive = rar(new File(dir, "pack.rar"), new String[]{"docs\\", "docs\\b.txt", "top.txt"},
                new String[]{null, "bee", "tea"});
        assertTrue(ArchiveChecker.isRarArchive(archive));
        assertFalse(ArchiveChecker.isEncrypted(archive));
        List<ZipPreviewFileBean> root = new ListArchiveTask().listEntries(archive.getPath(), "", null);
        // The top level holds the docs folder and top.txt, so 2 entries.
        assertEquals(2, root.size());
        List<ZipPreviewFileBean> inDocs = new ListArchiveTask().listEntries(archive.getPath(), "docs", null);
        assertEquals("b.txt", inDocs.get(0).getFileName());
        // Extracting entries listed under docs puts b.txt straight into the output folder, without
        // a docs folder.
        String out = new ZipExtractTask().doInBackground(archive.getPath(), "", inDocs);
        assertEquals("bee", read(new File(out, "b.txt")));
        // A whole extraction keeps the archive's folders, so b.txt lands under docs/.
        String whole = new ExtractTask().extractArchive(archive.getPath(), null);
        assertEquals("tea", read(new File(whole, "top.txt")));
        assertEquals("bee", read(new File(whole, "docs/b.txt")));
    }
}
