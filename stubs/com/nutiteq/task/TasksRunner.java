package com.nutiteq.task;

import com.nutiteq.cache.Cache;
import com.nutiteq.fs.FileSystem;
import com.nutiteq.io.ResourceDataWaiter;
import com.nutiteq.io.ResourceRequestor;
import com.nutiteq.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;

import unnamed.DownloadTask;
import unnamed.KmlTarget;
import unnamed.KmlUpdateListener;
import unnamed.ResourceLoadTask;
import unnamed.Task;
import unnamed.WorkerThread;

/**
 * Stand-in for the nutiteq J2ME map library (com.nutiteq.*), which no registry serves: own code with only
 * the members the project and src/main/java/unnamed use.
 * Runs the map's tasks in order on one WorkerThread. Tasks handed over before start() wait for it.
 */
public class TasksRunner {
    private final Vector queue = new Vector();
    private final Cache cache;
    private final FileSystem fileSystem;
    private boolean running;

    public TasksRunner(Cache cache, FileSystem fileSystem) {
        this.cache = cache;
        this.fileSystem = fileSystem;
    }

    public void start() {
        running = true;
        new WorkerThread(this).start();
    }

    /** Stops the worker after its current task; queued tasks are dropped. */
    public void quit() {
        synchronized (queue) {
            running = false;
            queue.removeAllElements();
            queue.notifyAll();
        }
    }

    public void a(Task task) {
        synchronized (queue) {
            queue.addElement(task);
            queue.notifyAll();
        }
    }

    /** Fetches every request the listener has pending. */
    public void a(KmlUpdateListener listener) {
        ResourceRequestor request;
        while ((request = listener.nextRequest()) != null) {
            request(request);
        }
    }

    /** Queues the fetch of a jar resource (path starting with '/') or of a URL. */
    public void request(ResourceRequestor request) {
        if (request.resourcePath().startsWith("/")) {
            a(new ResourceLoadTask(request));
        } else {
            a(new UrlLoadTask(request));
        }
    }

    public Cache d() {
        return cache;
    }

    public FileSystem e() {
        return fileSystem;
    }

    /** Downloads run in turn with the other tasks; priority 0 queues at the end, higher at the front. */
    public void enqueueDownload(DownloadTask task, int priority) {
        task.init(null, cache, null);
        synchronized (queue) {
            if (priority > 0) {
                queue.insertElementAt(task, 0);
            } else {
                queue.addElement(task);
            }
            queue.notifyAll();
        }
    }

    /** Next task for the worker; waits for one, and gives null once quit() was called. */
    public Task take() {
        synchronized (queue) {
            while (running && queue.isEmpty()) {
                try {
                    queue.wait();
                } catch (InterruptedException ex) {
                }
            }
            if (!running) {
                return null;
            }
            Task t = (Task) queue.elementAt(0);
            queue.removeElementAt(0);
            return t;
        }
    }

    /** Reads a URL and hands its bytes to the requestor. */
    private static class UrlLoadTask implements Task {
        private final ResourceRequestor request;

        UrlLoadTask(ResourceRequestor request) {
            this.request = request;
        }

        public void execute() {
            InputStream is = null;
            try {
                is = Connector.openInputStream(request.resourcePath());
                byte[] data = KmlTarget.readAll(is);
                if (request instanceof ResourceDataWaiter) {
                    ((ResourceDataWaiter) request).dataRetrieved(data);
                }
            } catch (IOException ex) {
                Log.error("Retrieve '" + request.resourcePath() + "': " + ex.getMessage());
                request.notifyError();
            } finally {
                KmlTarget.closeQuietly(is);
            }
        }
    }
}
