/*
 * Names log files from a level and a timestamp, and says whether the names are time-based.
 */
package com.minebex.log.printer.file.naming;

public interface FileNameGenerator {
    boolean isTimeBased();

    String generateName(int loggingLevel, long timestamp);

}
