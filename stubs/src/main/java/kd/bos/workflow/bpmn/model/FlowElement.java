// Stand-in for the host platform's FlowElement: holds only what this project calls.
package kd.bos.workflow.bpmn.model;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.workflow.api.WorkflowElement;

public class FlowElement implements WorkflowElement, HasExtensionAttributes {

    private String id;
    private String type;
    private String number;
    private String name;
    private Map<String, Object> properties = new LinkedHashMap<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

    @Override
    public Map<String, Object> getAttributes() {
        return properties;
    }

    /** A key such as "billSetting.formKey" walks nested maps. */
    @Override
    public Object getPropertyValue(String key) {
        if (properties.containsKey(key)) {
            return properties.get(key);
        }
        Object value = properties;
        for (String part : key.split("\\.")) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(part) : null;
        }
        return value;
    }
}
