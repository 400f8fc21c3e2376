// Stand-in for the host platform's ProcessDefinitionCache: holds only what this project calls.
package kd.bos.workflow.engine.impl.persistence.deploy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.workflow.bpmn.model.BpmnModel;

/**
 * The engine's cache of parsed process models, keyed by what they were loaded for:
 * "procdef_&lt;id&gt;", "procinst_&lt;id&gt;" or "scheme_&lt;id&gt;".
 */
public class ProcessDefinitionCache {

    private final Map<String, BpmnModel> models = new ConcurrentHashMap<>();

    public BpmnModel get(String key) {
        return models.get(key);
    }

    public void put(String key, BpmnModel model) {
        models.put(key, model);
    }

    public void remove(String key) {
        models.remove(key);
    }

    public void clear() {
        models.clear();
    }

    public int size() {
        return models.size();
    }
}
