/*
 * Checks MD5 digests of a string and of a file against the same uppercase hex value, and the null
 * results for null text, a blank path and a missing file.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class MD5UtilTest {
    /**
     * Digest of the three bytes "abc"; the file test writes exactly those bytes, so both methods
     * must agree on it.
     */
    private static final String ABC_MD5 = "900150983CD24FB0D6963F7D28E17F72";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void textDigestIsUpperCaseHex() {
        assertEquals(ABC_MD5, MD5Util.encodeByMD5("abc"));
        assertNull(MD5Util.encodeByMD5(null));
    }

    @Test
    public void fileDigestOrNullForBlankOrMissingPath() throws Exception {
        File file = folder.newFile("page.txt");
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        assertEquals(ABC_MD5, MD5Util.getFileMD5ToString(file.getPath()));

        // A path made only of whitespace yields null.
        assertNull(MD5Util.getFileMD5ToString(" "));
        // The stream never opened, so there is nothing to close.
        assertNull(MD5Util.getFileMD5ToString(new File(folder.getRoot(), "missing").getPath()));
    }
}
