/*
 * Process-wide singleton that passes downloaded bytes through one MemoryBufferManager. The
 * producer thread puts chunks and the HTTP response stream takes fixed-size reads. setFinished and
 * clearCache release whichever side is blocked.
 */
package com.zalvolio.iptvgo.httpserver;

import com.common.util.Log;

public class DataCache {

    /**
     * Created lazily; the synchronized getInstance ensures only one instance and so one shared
     * buffer.
     */
    private static DataCache instance;
    private final MemoryBufferManager memoryBufferManager;

    private DataCache() {
        memoryBufferManager = new MemoryBufferManager();
    }

    public static synchronized DataCache getInstance() {
        if (instance == null) {
            instance = new DataCache();
        }
        return instance;
    }

    public void put(byte[] data) {
        // Null and empty arrays are skipped, so writeData never gets a zero-length chunk.
        if (data != null && data.length != 0) {
            memoryBufferManager.writeData(data);
        }
    }

    public byte[] get(int len) {
        return memoryBufferManager.readData(len);
    }

    public void clearCache() {
        Log.i("clear data cache");
        setFinished(true);
        memoryBufferManager.clear();
    }

    public void setFinished(boolean isFinished) {
        Log.i("data cache set finished " + isFinished);
        memoryBufferManager.setFinished(isFinished);
    }
}
