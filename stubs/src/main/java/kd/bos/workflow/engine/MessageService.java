// Stand-in for the host platform's MessageService: holds only what this project calls.
package kd.bos.workflow.engine;

import java.util.Date;

/** The engine's message service; init (re)initialises it and records when. */
public class MessageService {

    private Date initTime;

    public void init() {
        initTime = new Date();
    }

    public Date getInitTime() {
        return initTime;
    }
}
