/*
 * Blocking circular byte queue over a fixed 8 MiB direct buffer. writePointer and readPointer wrap
 * modulo the capacity, and currentSize counts unread bytes; all three change only under lock.
 * writeData waits on notFull until the whole array fits, and readData waits on notEmpty until len
 * bytes are present. setFinished(true) releases both waits, and they return without moving data
 * until it is set false again.
 */
package com.zalvolio.iptvgo.httpserver;

import com.common.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class MemoryBufferManager {
    /**
     * Buffer max size.
     */
    private static final int MAX_BUFFER_SIZE_BYTES = 8 * 1024 * 1024;
    /**
     * One lock covers the pointers, size, flag and the buffer's position, which every put and get
     * moves.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition notFull = lock.newCondition();
    private final Condition notEmpty = lock.newCondition();
    private final ByteBuffer buf;
    private boolean isFinished = false;
    private int writePointer = 0;
    private int readPointer = 0;
    private int currentSize = 0;

    public MemoryBufferManager() {
        buf = ByteBuffer.allocateDirect(MAX_BUFFER_SIZE_BYTES);
    }

    /**
     * Drops unread bytes by resetting the counters only; it leaves isFinished unchanged and
     * signals no one.
     */
    public void clear() {
        Log.i("clear buffer manager");
        lock.lock();
        writePointer = 0;
        readPointer = 0;
        currentSize = 0;
        lock.unlock();
    }

    public void writeData(byte[] data) {
        lock.lock();
        try {
            int len = data.length;
            // data must be no longer than MAX_BUFFER_SIZE_BYTES, or this waits until finished.
            while (currentSize + len > MAX_BUFFER_SIZE_BYTES && !isFinished) {
                Log.i("buf full waiting to write " + len + " bytes current size " + currentSize);
                notFull.await();
            }
            // Once finished, data is dropped even if there is room.
            if (isFinished) {
                Log.i("finished quit write");
                return;
            }
            int dataLen = data.length;
            ((Buffer) buf).position(writePointer);
            // Writes up to the end of the buffer, then wraps the rest to the start. Example: with
            // writePointer at capacity minus 100 and 300 bytes, 100 go at the end, 200 at the
            // start, and writePointer becomes 200.
            int len1 = Math.min(dataLen, MAX_BUFFER_SIZE_BYTES - writePointer);
            buf.put(data, 0, len1);
            // 从头部开始继续写
            if (len1 < dataLen) {
                Log.i("write to the beginning");
                ((Buffer) buf).position(0);
                buf.put(data, len1, dataLen - len1);
            }
            writePointer += dataLen;
            writePointer = writePointer % MAX_BUFFER_SIZE_BYTES;
            if (writePointer == 0) {
                Log.i("move write pointer to the beginning");
            }
            currentSize += dataLen;
            notEmpty.signalAll();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.i("InterruptedException in write data");
            Thread.currentThread().interrupt();
        } finally {
            lock.unlock();
        }
    }

    public byte[] readData(int len) {
        byte[] result;
        lock.lock();
        try {
            // Waits for all len bytes; partial data is never returned.
            while (currentSize < len && !isFinished) {
                Log.i("buf not enough data waiting to read " + len + " bytes current size: " + currentSize);
                notEmpty.await();
            }
            // Finished returns null even if unread bytes remain.
            if (isFinished) {
                Log.i("finished quit read");
                return null;
            }
            result = new byte[len];
            ((Buffer) buf).position(readPointer);
            // Mirrors the split in writeData: read to the end of the buffer, then continue from
            // the start.
            int len1 = Math.min(len, MAX_BUFFER_SIZE_BYTES - readPointer);
            buf.get(result, 0, len1);
            // 从头部开始继续读
            if (len1 < len) {
                Log.i("read from the beginning");
                ((Buffer) buf).position(0);
                buf.get(result, len1, len - len1);
            }
            readPointer += len;
            readPointer = readPointer % MAX_BUFFER_SIZE_BYTES;
            if (readPointer == 0) {
                Log.i("move read pointer to the beginning");
            }
            currentSize -= len;
            // Wakes one waiting writer; the single producer thread is the only writer.
            notFull.signal();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.i("InterruptedException in read data");
            Thread.currentThread().interrupt();
            return null;
        } finally {
            lock.unlock();
        }
        return result;
    }

    public void setFinished(boolean isFinished) {
        Log.i("buffer manager set finished " + isFinished);
        lock.lock();
        this.isFinished = isFinished;
        // true wakes the writer and all readers; false only re-enables waiting.
        if (isFinished) {
            notFull.signal();
            notEmpty.signalAll();
        }
        lock.unlock();
    }

}
