/*
 * Runs one repeating TimerTask at a time on a java.util.Timer, starting at once and repeating
 * every given number of seconds; setting a new task stops the previous task and its timer.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission;

import java.util.Timer;
import java.util.TimerTask;

public class TaskScheduler<T extends TimerTask> {

    Timer timer = new Timer();
    T task;

    public void setTask(T task, Long intervalInSeconds) {

        if(this.task != null) {
            stop();
            // a cancelled Timer cannot schedule new tasks
            timer = new Timer();
        }

        this.task = task;

        timer.schedule(task,0,intervalInSeconds*1000);
    }

    public void stop() {

        timer.cancel();

        if(task != null) {
            task.cancel();
        }
    }
}
