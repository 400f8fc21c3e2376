// Stand-in for the host platform's GraphModel: holds only what this project calls.
package kd.bos.workflow.design.graph.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.workflow.bpmn.graph.model.GraphCell;

/** The model JSON described in DesignerModelUtil; the root cell is the process. */
public class GraphModel {

    private final JSONObject root;

    public GraphModel(String modelType, String json) {
        this.root = JSON.parseObject(json);
    }

    public GraphCell getRootCell() {
        return new GraphCell(root);
    }

    public String getBpmnModelJson() {
        return root.toJSONString();
    }
}
