/*
 * Background downloader: one thread takes segment URLs from a FIFO without duplicates, fetches
 * each one and pushes the body into DataCache in blocks. When fewer than six URLs remain, it asks
 * the server for the next playlist, named after the numeric last path segment of the newest queued
 * URL. The queueNotEmpty monitor guards the queue and wakes the thread when URLs arrive; the
 * notPaused monitor parks it while paused. stopProducing relies on the thread created by
 * startProducing. When the loop ends, the cache is marked finished so blocked readers return.
 */
package com.zalvolio.iptvgo.httpserver;

import com.common.util.HttpHelper;
import com.common.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.List;

public class DataProducer {


    /**
     * Queued segment URLs in download order; changed only while holding queueNotEmpty.
     */
    private final ArrayDeque<String> urlQueue = new ArrayDeque<>();
    /**
     * Volatile so the loop and the download callback see changes made by the server thread.
     */
    private volatile boolean isRunning;
    private volatile boolean isPaused;
    private Thread producerThread;
    private final HttpHelper downloadHelper = new HttpHelper();
    private final Object queueNotEmpty = new Object();
    private final Object notPaused = new Object();
    /**
     * Weak so the producer does not keep the server reachable; if get() returns null, no refill is
     * requested.
     */
    private final WeakReference<LiveHttpServer> liveHttpServer;

    public DataProducer(WeakReference<LiveHttpServer> liveHttpServer) {
        this.liveHttpServer = liveHttpServer;
    }

    public void startProducing() {
        Log.i("startProducing");
        isRunning = true;
        producerThread = new Thread(this::produceLoop);
        producerThread.start();
    }

    public void stopProducing() {
        Log.i("stopProducing");
        isRunning = false;
        // The interrupt breaks the thread out of wait() on either monitor. join returns only after
        // produceLoop has exited and set the cache finished.
        producerThread.interrupt();
        try {
            producerThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.i("InterruptedException in stop producing");
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Only sets the flag. The loop checks it before taking the next URL, and the read loop stops
     * on it, discarding the rest of the current segment.
     */
    public void pauseProducing() {
        Log.i("pauseProducing");
        isPaused = true;
    }

    public void resumeProducing() {
        Log.i("resumeProducing");
        synchronized (notPaused) {
            isPaused = false;
            // Notifies under the same monitor the loop waits on; a single notify is enough because
            // only one producer thread waits.
            notPaused.notify();
        }
    }

    public void clearQueue() {
        synchronized (queueNotEmpty) {
            urlQueue.clear();
        }
    }


    /**
     * URLs still in the queue are skipped by a linear contains scan; URLs already polled can be
     * queued again. The thread is notified even when nothing was added.
     */
    public void addQueue(List<String> urls) {
        synchronized (queueNotEmpty) {
            for (String url : urls) {
                if (!urlQueue.contains(url)) {
                    urlQueue.add(url);
                } else {
                    Log.i("queue contains " + url);
                }
            }
            queueNotEmpty.notify();
        }
    }

    public int getQueueSize() {
        return urlQueue.size();
    }

    private void produceLoop() {
        while (isRunning && !Thread.currentThread().isInterrupted()) {
            try {
                synchronized (notPaused) {
                    // Waits at most once per iteration; resumeProducing clears the flag before
                    // notifying.
                    if (isPaused) {
                        Log.i("download paused waiting");
                        notPaused.wait();
                    }
                }
                String url;
                synchronized (queueNotEmpty) {
                    // After waking, the queue may still be empty, for example after clearQueue.
                    // pollFirst then yields null and the iteration restarts.
                    if (urlQueue.isEmpty()) {
                        Log.i("url queue empty waiting");
                        queueNotEmpty.wait();
                    }
                    // fetch the next playlist when the queue runs low
                    if (urlQueue.size() < 6) {
                        LiveHttpServer server = liveHttpServer.get();
                        String lastUrl = urlQueue.peekLast();
                        if (server != null && lastUrl != null) {
                            // The text after the last slash must be a plain integer. Example: a
                            // last URL ending "/1234" requests playlist 1234.
                            int lastTs = Integer.parseInt(lastUrl.substring(lastUrl.lastIndexOf("/") + 1));
                            // Asynchronous so the loop does not block. The response's addQueue
                            // needs queueNotEmpty, so it can only run after this block releases
                            // the monitor.
                            server.fetchM3u8(lastTs, true);
                        }
                    }
                    url = urlQueue.pollFirst();
                }
                Log.i("downloading url " + url);
                if (url == null) {
                    continue;
                }

                // The one helper is reused for every URL, so its URL and both listeners are
                // replaced before each request.
                downloadHelper.setUrl(url);
                downloadHelper.setOnFailureListener(_url -> Log.i("failed to connect to " + _url))
                        .setOnResponseListener(response -> {
                            if (response.isSuccessful() && response.body() != null) {
                                try (InputStream inputStream = response.body().byteStream()) {
                                    byte[] buffer = new byte[163840];
                                    int bytesRead;
                                    int totalRead = 0;
                                    // Reads whole blocks. It stops at end of stream, on stop or on
                                    // pause; a pause drops the unread rest of the segment.
                                    while ((bytesRead = readFully(inputStream, buffer)) != -1 && isRunning && !isPaused) {
                                        totalRead += bytesRead;
                                        Log.i("downloading " + bytesRead + " total " + totalRead);
                                        // Only the final block of a stream can be short, because
                                        // readFully fills the buffer otherwise. It is copied to
                                        // exact length since put stores the whole array. A full
                                        // buffer can be passed as is because writeData copies it
                                        // into the ring before the next read reuses it.
                                        if (bytesRead < 163840) {
                                            byte[] trimmedBuffer = new byte[bytesRead];
                                            System.arraycopy(buffer, 0, trimmedBuffer, 0, bytesRead);
                                            DataCache.getInstance().put(trimmedBuffer);
                                        } else {
                                            DataCache.getInstance().put(buffer);
                                        }
                                    }
                                    Log.i("break downloading " + bytesRead + " total " + totalRead);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Log.i("http read input stream interrupted");
                                }
                            } else {
                                Log.i("failed with response " + response.code() + " " + response.message());
                            }
                        });
                downloadHelper.httpGetSync();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.i("InterruptedException in producing loop");
                Thread.currentThread().interrupt();
                isRunning = false;
            }
        }
        Log.i("quit downloading");
        // Wakes any reader blocked in readData so the HTTP response stream ends.
        DataCache.getInstance().setFinished(true);
    }


    /**
     * Keeps reading until b is full or the stream ends. It returns the count, or -1 only if
     * nothing was read. Example: with 100000 bytes left and a 163840-byte b, it returns 100000 and
     * the next call returns -1.
     */
    private int readFully(InputStream inputStream, byte[] b) throws IOException {
        int offset = 0;
        int length = b.length;
        int bytesRead = 0;

        while (length > 0) {
            bytesRead = inputStream.read(b, offset, length);
            if (bytesRead == -1) {
                break;
            }
            offset += bytesRead;
            length -= bytesRead;
        }

        return offset == 0 ? -1 : offset;
    }
}
