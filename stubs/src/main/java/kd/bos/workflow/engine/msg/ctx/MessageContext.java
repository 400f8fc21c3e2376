// Stand-in for the host platform's MessageContext: holds only what this project calls.
package kd.bos.workflow.engine.msg.ctx;

public class MessageContext {
}
