/*
 * Checks FileUtils copying and reading against the Robolectric app's files folder. One test copies
 * a file into folders that do not exist yet, then copies onto the same target with the last flag
 * off and then on. The other test checks that a missing asset copies nothing and that missing
 * sources read as empty.
 */
package com.zaldelia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void copiesIntoNewFoldersAndLeavesAnExistingTargetWithoutOverwrite() throws Exception {
        File dir = ctx.getFilesDir();
        File src = new File(dir, "src.svg");
        Files.write(src.toPath(), "first".getBytes(StandardCharsets.UTF_8));
        // gameRes/svg does not exist under the files folder beforehand, so the first copy has to
        // create both folders for the target.
        String dst = new File(dir, "gameRes/svg/a.svg").getPath();

        assertTrue(FileUtils.copyFile(ctx, src.getPath(), dst, true, false));
        assertEquals("first", FileUtils.readFile(dst));

        Files.write(src.toPath(), "second".getBytes(StandardCharsets.UTF_8));
        // The source now holds "second", yet with the last argument false the existing target
        // keeps "first"; only the copy with it true replaces the content.
        assertTrue(FileUtils.copyFile(ctx, src.getPath(), dst, true, false));
        assertEquals("first", FileUtils.readFile(dst));
        assertTrue(FileUtils.copyFile(ctx, src.getPath(), dst, true, true));
        assertEquals("second", FileUtils.readFile(dst, "UTF-8"));
    }

    @Test
    public void aMissingAssetCopiesNothingAndReadsAsEmpty() {
        File dst = new File(ctx.getFilesDir(), "data/none.svg");
        // Here the fourth argument is false and the source name does not exist, so the copy must
        // return false.
        assertFalse(FileUtils.copyFile(ctx, "data/no_such_asset.svg", dst.getPath(), false, true));
        // Neither the target nor a sibling with ".tmp" appended may be left behind after the
        // failed copy.
        assertFalse(dst.exists());
        assertFalse(new File(dst.getPath() + ".tmp").exists());
        // A missing asset and a missing file are both expected to read as an empty string, not
        // null.
        assertEquals("", FileUtils.readAssetFile(ctx, "no_such.config"));
        assertEquals("", FileUtils.readFile(dst.getPath()));
    }
}
