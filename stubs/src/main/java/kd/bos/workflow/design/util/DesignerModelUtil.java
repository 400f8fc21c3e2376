// Stand-in for the host platform's DesignerModelUtil: holds only what this project calls.
package kd.bos.workflow.design.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.FlowNode;
import kd.bos.workflow.bpmn.model.ParticipatantModel;
import kd.bos.workflow.bpmn.model.Process;
import kd.bos.workflow.bpmn.model.SequenceFlow;
import kd.bos.workflow.bpmn.model.StartEvent;
import kd.bos.workflow.bpmn.model.UserTask;

/**
 * The one JSON form of a process model (GraphModel, this class and the repository's resource data).
 * The root cell is the main process; each cell has "id", "type", "properties" (a map: "number",
 * "name" and any other property, e.g. "bizIdentifyKey", "isSetNextAssignee", "extAttrGroup":
 * {group: {attr: value}}, "participant": [entries]), an optional "label", and the root has
 * "childShapes", the flow elements. A "SequenceFlow" cell has "source" and "target" (cell ids).
 * Types: "Start..." gives a StartEvent, "UserTask"/"AuditTask"/"YunzhijiaTask" a UserTask, any other
 * a FlowNode of that type (e.g. "EndNoneEvent", "ParallelGateway", "HRActivity"). Example:
 * {"id":"proc","type":"Process","properties":{"number":"p1","name":"Leave"},"childShapes":[
 *  {"id":"start","type":"StartSignalEvent","properties":{"number":"start","name":"Start"}},
 *  {"id":"audit","type":"AuditTask","properties":{"number":"audit","name":"Approve","participant":[{"type":"user","value":"1"}]}},
 *  {"id":"f1","type":"SequenceFlow","source":"start","target":"audit","properties":{"number":"f1"}}]}
 */
public class DesignerModelUtil {

    public static BpmnModel getBpmnModel(String json) {
        JSONObject root = JSON.parseObject(json);
        Map<String, Object> properties = properties(root);
        Process process = new Process();
        process.setId(root.getString("id"));
        process.setNumber(text(properties.get("number")));
        process.setName(text(properties.get("name")));
        process.setSetNextAssignee(Boolean.TRUE.equals(properties.get("isSetNextAssignee")));
        process.setProperties(properties);
        List<FlowElement> flows = new ArrayList<>();
        JSONArray shapes = root.getJSONArray("childShapes");
        for (int i = 0; shapes != null && i < shapes.size(); i++) {
            FlowElement element = toFlowElement(shapes.getJSONObject(i));
            if (element instanceof SequenceFlow) {
                flows.add(element);
            } else {
                process.addFlowElement(element);
            }
        }
        flows.forEach(process::addFlowElement);
        BpmnModel model = new BpmnModel();
        model.setMainProcess(process);
        return model;
    }

    private static FlowElement toFlowElement(JSONObject cell) {
        String type = cell.getString("type");
        FlowElement element;
        if ("SequenceFlow".equals(type)) {
            SequenceFlow flow = new SequenceFlow();
            flow.setSourceRef(cell.getString("source"));
            flow.setTargetRef(cell.getString("target"));
            element = flow;
        } else if (type != null && type.startsWith("Start")) {
            element = new StartEvent();
        } else if ("UserTask".equals(type) || "AuditTask".equals(type) || "YunzhijiaTask".equals(type)) {
            element = new UserTask();
        } else {
            element = new FlowNode();
        }
        Map<String, Object> properties = properties(cell);
        if (properties.get("participant") instanceof List) {
            properties.put("participant", new ParticipatantModel(new ArrayList<Object>((List<?>) properties.get("participant"))));
        }
        if (element instanceof StartEvent) {
            ((StartEvent) element).setInterrupting(!Boolean.FALSE.equals(properties.get("interrupting")));
        }
        element.setId(cell.getString("id"));
        element.setType(type);
        element.setNumber(text(properties.get("number")));
        element.setName(text(properties.get("name")));
        element.setProperties(properties);
        return element;
    }

    private static String text(Object value) {
        return value == null ? null : value.toString();
    }

    /** The cell's properties without null values. */
    private static Map<String, Object> properties(JSONObject cell) {
        Map<String, Object> properties = new LinkedHashMap<>();
        JSONObject source = cell.getJSONObject("properties");
        if (source != null) {
            source.forEach((key, value) -> {
                if (value != null) {
                    properties.put(key, value);
                }
            });
        }
        return properties;
    }
}
