package com.minebex.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minebex.log.flattener.DefaultFlattener;
import com.minebex.log.printer.file.FilePrinter;
import com.minebex.log.printer.file.backup.FileSizeBackupStrategy;
import com.minebex.log.printer.file.naming.FixedFileNameGenerator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * The log file: each message is appended as one flattened line, and once the file passes the
 * backup strategy's size it is moved aside to .bak and a new file begins.
 */
@RunWith(RobolectricTestRunner.class)
public class FilePrinterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void appendsFlattenedLinesAndBacksUpAFullFile() throws Exception {
        File dir = new File(folder.getRoot(), "log");
        FilePrinter printer = new FilePrinter(dir, new FixedFileNameGenerator("app.log"),
                new FileSizeBackupStrategy(60), new DefaultFlattener());

        printer.println(LogLevel.INFO, "NetInfo", "request ok");
        printer.println(LogLevel.ERROR, "CrashInfo", "boom");
        List<String> lines = Files.readAllLines(new File(dir, "app.log").toPath(), StandardCharsets.UTF_8);
        assertEquals(2, lines.size());
        assertTrue(lines.get(0), lines.get(0).endsWith("|I|NetInfo|request ok"));
        assertTrue(lines.get(1), lines.get(1).endsWith("|E|CrashInfo|boom"));
        assertFalse(new File(dir, "app.log.bak").exists());

        printer.println(LogLevel.WARN, "NetInfo", "after the limit");
        assertTrue(new File(dir, "app.log.bak").exists());
        List<String> fresh = Files.readAllLines(new File(dir, "app.log").toPath(), StandardCharsets.UTF_8);
        assertEquals(1, fresh.size());
        assertTrue(fresh.get(0).endsWith("|W|NetInfo|after the limit"));
    }
}
