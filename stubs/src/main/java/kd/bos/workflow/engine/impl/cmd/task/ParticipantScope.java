// Stand-in for the host platform's ParticipantScope: holds only what this project calls.
package kd.bos.workflow.engine.impl.cmd.task;

public class ParticipantScope {
}
