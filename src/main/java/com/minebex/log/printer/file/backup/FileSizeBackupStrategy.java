/*
 * Requests a backup once a file grows past a byte limit fixed at construction.
 */
package com.minebex.log.printer.file.backup;

import java.io.File;

public class FileSizeBackupStrategy implements BackupStrategy {

    private long sizeLimit;

    public FileSizeBackupStrategy(long sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    @Override
    public boolean needsBackup(File file) {
        // The comparison is strict: with a limit of 1024, a 1024-byte file gives false and a
        // 1025-byte file gives true.
        return file.length() > sizeLimit;
    }
}
