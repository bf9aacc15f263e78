/*
 * Answers whether a given log file needs backing up; each implementation supplies the rule.
 */
package com.minebex.log.printer.file.backup;

import java.io.File;

public interface BackupStrategy {
    boolean needsBackup(File file);
}
