/*
 * Wraps Glide's DiskLruCache so callers read and write entry values as plain file streams. open
 * builds the wrapped cache, and get hands out a Snapshot whose input streams read each value's
 * file. edit hands out an Editor whose output streams write into the edit's files until commit or
 * abort ends the edit. The static delete clears a cache directory from disk recursively.
 */
package com.valsaro.android.ads;

import com.bumptech.glide.disklrucache.DiskLruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 广告的硬盘 LRU 缓存：按 key 存若干个值，超过 maxSize 时淘汰最久未用的。
 * Stream access on top of Glide's DiskLruCache, which keeps each value in a file.
 */
public final class LruDiskCache {
    private final DiskLruCache cache;

    private LruDiskCache(DiskLruCache cache) {
        this.cache = cache;
    }

    public static LruDiskCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        return new LruDiskCache(DiskLruCache.open(directory, appVersion, valueCount, maxSize));
    }

    /**
     * Deletes every file in the cache directory and the directory itself.
     */
    public static void delete(File directory) throws IOException {
        // listFiles is null when the path is not a directory or cannot be read; then only the
        // final delete of the directory itself is tried.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    delete(file);
                } else if (!file.delete()) {
                    throw new IOException("failed to delete file: " + file);
                }
            }
        }
        directory.delete();
    }

    /**
     * null when there is no readable entry for the key
     */
    public Snapshot get(String key) throws IOException {
        DiskLruCache.Value value = cache.get(key);
        return value == null ? null : new Snapshot(value);
    }

    /**
     * null when another edit of the key is in progress
     */
    public Editor edit(String key) throws IOException {
        DiskLruCache.Editor editor = cache.edit(key);
        return editor == null ? null : new Editor(editor);
    }

    public File getDirectory() {
        return cache.getDirectory();
    }

    public void flush() throws IOException {
        cache.flush();
    }

    public static final class Snapshot {
        private final DiskLruCache.Value value;
        private InputStream in;
        private final List<InputStream> opened = new ArrayList<>();

        private Snapshot(DiskLruCache.Value value) {
            this.value = value;
        }

        /**
         * Each call opens a fresh stream on that value's file and records it, so close() later
         * releases every stream handed out, not just the last one.
         */
        public InputStream getInputStream(int index) throws IOException {
            in = new FileInputStream(value.getFile(index));
            opened.add(in);
            return in;
        }

        public void close() {
            // Close failures are swallowed so that one bad stream does not keep the others open.
            for (InputStream stream : opened) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static final class Editor {
        private final DiskLruCache.Editor editor;

        private Editor(DiskLruCache.Editor editor) {
            this.editor = editor;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            // Writes straight into the edit's file for this index; close the stream before commit
            // so the bytes are written when the edit is published.
            return new FileOutputStream(editor.getFile(index));
        }

        public void commit() throws IOException {
            editor.commit();
        }

        public void abort() throws IOException {
            editor.abort();
        }
    }
}
