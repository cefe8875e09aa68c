/*
 * Reports free and total space for a directory by building a StatFs on each call, so every reading
 * is current. A null directory, or a path StatFs rejects, reads 0.
 */
package com.fentavik.seamless.model;

import android.os.StatFs;

import java.io.File;

/**
 * Space on one file system, read when asked. A missing or unreadable directory reads 0.
 */
public class Storage {

    private final File directory;

    public Storage(File directory) {
        this.directory = directory;
    }

    public long getAvailableBytes() {
        StatFs statFs = statFs();
        return statFs == null ? 0 : statFs.getAvailableBytes();
    }

    public long getTotalBytes() {
        StatFs statFs = statFs();
        return statFs == null ? 0 : statFs.getTotalBytes();
    }

    private StatFs statFs() {
        if (directory == null) {
            return null;
        }
        try {
            // StatFs throws IllegalArgumentException for a path it cannot stat; that case reads as
            // 0.
            return new StatFs(directory.getPath());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
