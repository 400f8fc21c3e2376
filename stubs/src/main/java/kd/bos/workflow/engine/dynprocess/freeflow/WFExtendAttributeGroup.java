// Stand-in for the host platform's WFExtendAttributeGroup: holds only what this project calls.
package kd.bos.workflow.engine.dynprocess.freeflow;

import java.util.LinkedHashMap;
import java.util.Map;

public class WFExtendAttributeGroup {

    private final String number;
    private final Map<String, Object> attributes;

    public WFExtendAttributeGroup(String number, Map<String, Object> attributes) {
        this.number = number;
        this.attributes = attributes;
    }

    public String getNumber() {
        return number;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    /** The groups of a model's "extAttrGroup" property: {group number: {attribute: value}}. */
    @SuppressWarnings("unchecked")
    static Map<String, WFExtendAttributeGroup> groups(Object extAttrGroup) {
        Map<String, WFExtendAttributeGroup> groups = new LinkedHashMap<>();
        if (extAttrGroup instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) extAttrGroup).entrySet()) {
                Map<String, Object> attributes = new LinkedHashMap<>();
                if (entry.getValue() instanceof Map) {
                    attributes.putAll((Map<String, Object>) entry.getValue());
                }
                groups.put(entry.getKey(), new WFExtendAttributeGroup(entry.getKey(), attributes));
            }
        }
        return groups;
    }
}
