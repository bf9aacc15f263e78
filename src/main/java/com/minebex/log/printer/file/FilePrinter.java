/*
 * Appends flattened log lines to a file in one folder. The file's name comes from the name
 * generator (e.g. the day), and when the backup strategy says the file is full it is moved
 * aside to "<name>.bak" (replacing an older one) and a new file begins.
 */
package com.minebex.log.printer.file;

import com.minebex.log.flattener.Flattener;
import com.minebex.log.printer.file.backup.BackupStrategy;
import com.minebex.log.printer.file.naming.FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FilePrinter {

    private final File folder;
    private final FileNameGenerator fileNameGenerator;
    private final BackupStrategy backupStrategy;
    private final Flattener flattener;

    public FilePrinter(File folder, FileNameGenerator fileNameGenerator, BackupStrategy backupStrategy,
                       Flattener flattener) {
        this.folder = folder;
        this.fileNameGenerator = fileNameGenerator;
        this.backupStrategy = backupStrategy;
        this.flattener = flattener;
    }

    public synchronized void println(int logLevel, String tag, String msg) {
        long now = System.currentTimeMillis();
        if (!folder.exists() && !folder.mkdirs()) {
            return;
        }
        File file = new File(folder, fileNameGenerator.generateName(logLevel, now));
        if (file.exists() && backupStrategy.needsBackup(file)) {
            File backup = new File(file.getPath() + ".bak");
            if (backup.exists()) {
                backup.delete();
            }
            file.renameTo(backup);
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            writer.write(flattener.flatten(now, logLevel, tag, msg).toString());
            writer.write('\n');
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
