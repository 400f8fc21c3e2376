// Stand-in for the host platform's MessageCenterServiceImpl: holds only what this project calls.
package kd.bos.workflow.message.service.impl;

public class MessageCenterServiceImpl {
    // The licence group of the message centre.
    public static final Long GROUPID = 1L;
}
