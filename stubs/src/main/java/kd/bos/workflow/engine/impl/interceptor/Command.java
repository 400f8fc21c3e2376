// Stand-in for the host platform's Command: holds only what this project calls.
package kd.bos.workflow.engine.impl.interceptor;

public interface Command<T> {

    T execute(CommandContext commandContext);
}
