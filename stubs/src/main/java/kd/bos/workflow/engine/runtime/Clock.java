// Stand-in for the host platform's Clock: holds only what this project calls.
package kd.bos.workflow.engine.runtime;

import java.util.Date;

/** The engine's clock: the system time, unless a time was set (tests fix it that way). */
public class Clock {

    private Date currentTime;

    public Date getCurrentTime() {
        return currentTime == null ? new Date() : currentTime;
    }

    public void setCurrentTime(Date currentTime) {
        this.currentTime = currentTime;
    }
}
