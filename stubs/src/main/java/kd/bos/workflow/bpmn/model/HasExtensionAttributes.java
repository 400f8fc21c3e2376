// Stand-in for the host platform's HasExtensionAttributes: holds only what this project calls.
package kd.bos.workflow.bpmn.model;

import java.util.Map;

public interface HasExtensionAttributes {

    Map<String, Object> getAttributes();
}
