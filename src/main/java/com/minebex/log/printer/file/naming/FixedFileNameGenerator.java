/*
 * Always returns the name given at construction and ignores level and timestamp, so every record
 * goes to one file.
 */
package com.minebex.log.printer.file.naming;

public class FixedFileNameGenerator implements FileNameGenerator {

    private final String fileName;

    public FixedFileNameGenerator(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String generateName(int loggingLevel, long timestamp) {
        return fileName;
    }

    @Override
    public boolean isTimeBased() {
        return false;
    }

}
