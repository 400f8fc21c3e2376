// Stand-in for the host platform's JobType: holds only what this project calls.
package kd.bos.schedule.api;

public enum JobType {
    REALTIME, BIZ
}
