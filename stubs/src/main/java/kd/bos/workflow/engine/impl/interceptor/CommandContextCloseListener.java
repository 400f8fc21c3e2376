// Stand-in for the host platform's CommandContextCloseListener: holds only what this project calls.
package kd.bos.workflow.engine.impl.interceptor;

public interface CommandContextCloseListener {

    void closed(CommandContext commandContext);
}
