/*
 * Names log files after the level name that LogLevel.getLevelName returns; the timestamp is not
 * used.
 */
package com.minebex.log.printer.file.naming;

import com.minebex.log.LogLevel;

public class LevelFileNameGenerator implements FileNameGenerator {

    @Override
    public String generateName(int loggingLevel, long timestamp) {
        return LogLevel.getLevelName(loggingLevel);
    }

    @Override
    public boolean isTimeBased() {
        return true;
    }

}
