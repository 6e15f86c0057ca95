package com.rendara.data;

import java.util.concurrent.Future;

/**
 * State of one ping run by ActCls.PingHostTask: the host, the task, the ping output (queue) and
 * the packet loss in percent (0 until the ping has finished).
 */
public class PingHelper {

    /**
     * Volatile because the ping task and the caller read and write these fields from different
     * threads.
     */
    private volatile boolean running;
    private volatile String host;
    private volatile Future<?> task;
    private volatile String queue;
    private volatile int lossPkgNum;

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Future<?> getTask() {
        return task;
    }

    public void setTask(Future<?> task) {
        this.task = task;
    }

    public String getQueue() {
        return queue;
    }

    public void setQueue(String queue) {
        this.queue = queue;
    }

    public int getLossPkgNum() {
        return lossPkgNum;
    }

    public void setLossPkgNum(int lossPkgNum) {
        this.lossPkgNum = lossPkgNum;
    }

    public void release() {
        if (null != task) {
            // cancel(true) interrupts a ping that is still running. Clearing task makes a second
            // release only reset the flag.
            task.cancel(true);
            task = null;
        }
        running = false;
    }
}
