/*
 * Backup policy that never asks for a backup, whatever the file.
 */
package com.minebex.log.printer.file.backup;

import java.io.File;

public class NoBackupStrategy implements BackupStrategy {

    @Override
    public boolean needsBackup(File file) {
        return false;
    }
}
