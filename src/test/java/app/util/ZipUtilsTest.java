/*
 * Builds a small zip with one top-level entry and one entry inside a directory. It then checks
 * that ZipUtils.extractZip calls the handler once per entry, in archive order. Each call gets a
 * stream positioned at that entry's data, which the handler reads to the end with
 * FileUtils.readStreamBytes.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void extractZipHandsEachEntryWithItsDataToTheHandler() throws Exception {
        File zip = folder.newFile("a.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[]{"one.txt", "dir/two.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(("data of " + name).getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        List<String> seen = new ArrayList<>();

        ZipUtils.extractZip(zip.getPath(), (in, entry) ->
                seen.add(entry.getName() + "=" + new String(FileUtils.readStreamBytes(in), StandardCharsets.UTF_8)));

        // Entry names keep their directory prefix, and each stream yields only its own entry's
        // bytes.
        assertEquals(List.of("one.txt=data of one.txt", "dir/two.txt=data of dir/two.txt"), seen);
    }
}
