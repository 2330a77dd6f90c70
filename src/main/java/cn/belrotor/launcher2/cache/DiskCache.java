/*
 * Creates a cache directory whose journal file records the app version and the size limit. open
 * checks its arguments, creates the directory and writes the journal once.
 */
package cn.belrotor.launcher2.cache;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * A size-limited cache directory with a journal file naming its version and limit.
 */
public class DiskCache {

    private final File dir;
    private final int appVersion;
    private final long maxSize;
    private boolean closed;

    private DiskCache(File dir, int appVersion, long maxSize) {
        this.dir = dir;
        this.appVersion = appVersion;
        this.maxSize = maxSize;
    }

    public static DiskCache open(File dir, int appVersion, int valueCount, long maxSize)
            throws IOException {
        // Both maxSize and valueCount must be above zero, else IllegalArgumentException is thrown
        // before anything touches the disk.
        if (maxSize <= 0 || valueCount <= 0) {
            throw new IllegalArgumentException("maxSize and valueCount must be positive");
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        DiskCache cache = new DiskCache(dir, appVersion, maxSize);
        cache.flush();
        return cache;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Overwrites the journal each time with three lines: with version 3 and a limit of 10485760 it
     * writes "diskcache", "3" and "10485760".
     */
    public void flush() throws IOException {
        FileWriter writer = new FileWriter(new File(dir, "journal"));
        try {
            writer.write("diskcache\n" + appVersion + "\n" + maxSize + "\n");
        } finally {
            writer.close();
        }
    }

    public void close() throws IOException {
        closed = true;
    }

    /** Closes the cache and deletes its files. */
    public void delete() throws IOException {
        close();
        // listFiles returns null when the directory is gone, which ends the loop at once; the
        // first file that cannot be deleted throws and leaves the rest in place.
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (!files[i].delete()) {
                throw new IOException("Cannot delete " + files[i]);
            }
        }
    }
}
