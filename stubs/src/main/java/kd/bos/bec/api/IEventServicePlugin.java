// Stand-in for the host platform's IEventServicePlugin: holds only what this project calls.
package kd.bos.bec.api;

import kd.bos.bec.model.KDBizEvent;

public interface IEventServicePlugin {

    Object handleEvent(KDBizEvent e);
}
