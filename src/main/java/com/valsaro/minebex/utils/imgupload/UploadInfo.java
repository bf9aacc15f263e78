/*
 * What to upload: the storage directory, the local file, and whether the path is a content or
 * file URI (enabled) rather than a plain path.
 */
package com.valsaro.minebex.utils.imgupload;

public class UploadInfo {
    private String baseDir;
    private String filePath;
    private boolean enabled;

    public String getBaseDir() {
        return baseDir;
    }

    public void setBaseDir(String baseDir) {
        this.baseDir = baseDir;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
