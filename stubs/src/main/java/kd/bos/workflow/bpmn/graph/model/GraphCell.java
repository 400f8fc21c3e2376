// Stand-in for the host platform's GraphCell: holds only what this project calls.
package kd.bos.workflow.bpmn.graph.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** A live view of one cell of the model JSON (see DesignerModelUtil): changes go into that JSON. */
public class GraphCell {

    private final JSONObject cell;

    public GraphCell(JSONObject cell) {
        this.cell = cell;
    }

    public Map<String, Object> getProperties() {
        return cell.getJSONObject("properties");
    }

    public Object getLabel() {
        return cell.get("label");
    }

    public List<GraphCell> getChildShapes() {
        List<GraphCell> children = new ArrayList<>();
        JSONArray shapes = cell.getJSONArray("childShapes");
        for (int i = 0; shapes != null && i < shapes.size(); i++) {
            children.add(new GraphCell(shapes.getJSONObject(i)));
        }
        return children;
    }
}
