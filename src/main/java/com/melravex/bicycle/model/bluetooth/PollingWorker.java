package com.melravex.bicycle.model.bluetooth;

/**
 * Runs process() on one background thread, started in the constructor, each time resume() is
 * called; the thread otherwise waits on itself.
 */
public abstract class PollingWorker {
    private Thread thread;
    private boolean pending;
    private boolean running = true;

    public PollingWorker() {
        startThread();
    }

    private void startThread() {
        thread = new Thread() {
            @Override
            public void run() {
                while (running) {
                    if (pending) {
                        // Cleared before process(), so a resume() that arrives during a long
                        // process() call runs it again.
                        pending = false;
                        process();
                    }
                    try {
                        synchronized (thread) {
                            // Waits until resume(), pause() or stop() wakes it, unless a resume()
                            // came before the wait (right after the thread starts); stop()
                            // interrupts the wait so the loop re-checks running.
                            if (!pending) {
                                thread.wait();
                            }
                        }
                    } catch (Exception e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        };
        thread.start();
    }

    public void resume() {
        pending = true;
        try {
            synchronized (thread) {
                thread.notify();
            }
        } catch (Exception e) {
        }
    }

    public void pause() {
        pending = false;
        try {
            synchronized (thread) {
                thread.notify();
            }
        } catch (Exception e) {
        }
    }

    /**
     * After stop() the thread field is null, so a later resume() or pause() throws inside its try
     * and is swallowed.
     */
    public void stop() {
        running = false;
        pending = false;
        try {
            if (thread != null && thread.isAlive()) {
                thread.interrupt();
            }
        } catch (Exception e) {
        } finally {
            thread = null;
        }
    }

    public abstract void process();
}
