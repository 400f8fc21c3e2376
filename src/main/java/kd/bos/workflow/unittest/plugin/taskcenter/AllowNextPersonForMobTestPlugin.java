/*
 * Form plugin for picking the next nodes' participants on mobile, driven by the form show
 * parameter's custom params and the page cache. After new data is created it asks
 * getPreComputorRecordItem for a pre-computation result and, when one comes back,
 * analysisPreComputorRecord caches the scheme id and a node-to-participants JSON map. click reads
 * that cached map for a node-keyed button and builds a participant scope through
 * getParticipantScope, while "ok" returns a map to the parent and closes. getDynamicObject
 * supplies the business object to both parameter builders.
 */
package kd.bos.workflow.unittest.plugin.taskcenter;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Button;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.task.ParticipantScope;
import kd.bos.workflow.engine.precomputor.IPreComputorRecordItem;
import kd.bos.workflow.engine.precomputor.ParticipantScopeParams;
import kd.bos.workflow.engine.precomputor.PreComputorParams;

public class AllowNextPersonForMobTestPlugin extends AbstractFormPlugin {

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only "ok" is registered here; any other key reaching click is treated as a node id.
        this.addClickListeners("ok");
    }

    /**
     * 新建数据
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> preComputorRecordItem = getPreComputorRecordItem();
        // With no pre-computation result nothing is cached, so "schemeId" and "allNodeInfo" stay
        // absent for later reads in click and getParticipantScope.
        if (null == preComputorRecordItem) {
            return;
        }
        analysisPreComputorRecord(preComputorRecordItem);
    }
    
    /**
     * 解析预算结果数据
     * 
     * @param preComputorRecordItem
     */
    private void analysisPreComputorRecord(Map<String, Object> preComputorRecordItem) {
        // Expects "schemeid" as a Long and "afternodes" as a list of IPreComputorRecordItem; a
        // missing scheme id throws NullPointerException on toString.
        Long schemeId = (Long)preComputorRecordItem.get("schemeid");
        this.getView().getPageCache().put("schemeId", schemeId.toString());
        List<IPreComputorRecordItem> preComputorRecordItems = (List<IPreComputorRecordItem>)preComputorRecordItem.get("afternodes");
        // 返回的参与人信息
        Map<String, List<String>> returnParticipantInfo =
            (Map<String, List<String>>)this.getView().getFormShowParameter().getCustomParam("participantvariable");
        // 节点-预算参与人信息
        Map<String, List<String>> allNodeInfo = new LinkedHashMap<>(5);
        // The LinkedHashMap keeps afternodes order in the cached JSON.
        for (IPreComputorRecordItem iPreComputorRecordItem : preComputorRecordItems) {
            String nodeId = iPreComputorRecordItem.getNodeId();
            List<String> selectRowList = new ArrayList<>();
            // 默认参与人
            List<String> defaultAssigneeList = new ArrayList<>(5);
            List<Long> preAssigneeList = iPreComputorRecordItem.getAssignee();
            for (Long assignee : preAssigneeList) {
                // Null or blank assignees are skipped and the rest are stored as decimal strings.
                if (StringUtils.isBlank(assignee)) {
                    continue;
                }
                String assigneeId = String.valueOf(assignee);
                defaultAssigneeList.add(assigneeId);
            }
            // A non-empty "participantvariable" map overrides per node: a node present there takes
            // a copy of the returned ids, even an empty list, while an absent node keeps the
            // defaults. Example: nodes A (assignees 1, 2) and B (3) with returned {A: ["9"]} give
            // {A: ["9"], B: ["3"]}.
            if (null != returnParticipantInfo && returnParticipantInfo.size() > 0) {
                List<String> participantList = returnParticipantInfo.get(nodeId);
                // 返回的参与人数据为null(应该不会存在)，则使用预算的
                if (null == participantList) {
                    selectRowList = defaultAssigneeList;
                } else {
                    for (String participantId : participantList) {
                        selectRowList.add(participantId);
                    }
                }
            } else {
                selectRowList = defaultAssigneeList;
            }
            allNodeInfo.put(nodeId, selectRowList);
        }
        // Stored as JSON so that click can read the selection back after this event.
        this.getView().getPageCache().put("allNodeInfo", SerializationUtils.toJsonString(allNodeInfo));
    }
    
    /**
     * 构建预算参数，当前不执行预算，始终返回 null
     */
    private Map<String, Object> getPreComputorRecordItem() {
        // The parameters combine the process instance and definition ids, the business object, the
        // node assignment map parsed from the "nodeassignvalue" JSON (empty when absent) and the
        // current task definition key.
        Long processInstanceId = (Long)this.getView().getFormShowParameter().getCustomParam("processinstanceid");
        Long processDefinitionId = (Long)this.getView().getFormShowParameter().getCustomParam("processdefinitionid");
        String currentNodeId = (String)this.getView().getFormShowParameter().getCustomParam("taskdefinitionkey");
        Map<String,String> assignNode=new HashMap<>();
        DynamicObject dynamicObject = getDynamicObject();
        String assignNodeParam = (String)this.getView().getFormShowParameter().getCustomParam("nodeassignvalue");
        if(assignNodeParam!=null){
            assignNode=SerializationUtils.fromJsonString(assignNodeParam,Map.class);
        }
        PreComputorParams preComputorParams =
                new PreComputorParams(processInstanceId, processDefinitionId, dynamicObject, assignNode, currentNodeId);
        return null;
    }
    
    private ParticipantScope getParticipantScope(String preNodeId, List<Long> whiteParticipantList) {
        Long processDefinitionId = (Long)this.getView().getFormShowParameter().getCustomParam("processdefinitionid");
        Long processInstanceId = (Long)this.getView().getFormShowParameter().getCustomParam("processinstanceid");
        String taskId = (String)this.getView().getFormShowParameter().getCustomParam("taskid");
        String formId = (String)this.getView().getFormShowParameter().getCustomParam("formid");
        // The scope parameters take the scheme id cached by analysisPreComputorRecord;
        // Long.valueOf throws NumberFormatException when "taskid" is missing or not numeric.
        ParticipantScopeParams participantScopeParams =
            new ParticipantScopeParams(processDefinitionId, this.getView().getPageCache().get("schemeId"), processInstanceId,
                preNodeId, Long.valueOf(taskId), formId, getDynamicObject());
        return null;
    }

    @Override
    public void click(EventObject evt) {
        // 处理传递到移动端审批流后续审批人预算的服务扩展
        Button btn = (Button)evt.getSource();
        String btnId = btn.getKey();
        // "ok" sends an empty map to the parent and closes the view, and the return stops the node
        // handling below.
        if ("ok".equals(btnId)) {
            Map<String, List<String>> finalNodeIfo = new HashMap<>();
            this.getView().returnDataToParent(finalNodeIfo);
            this.getView().close();
            return;
        }
        // The cached JSON is the map written by analysisPreComputorRecord, keyed by node id.
        Map<String, Object> allNodeInfoMap =
            SerializationUtils.fromJsonString(this.getView().getPageCache().get("allNodeInfo"), Map.class);
        // The clicked key is the node id; the node info is cached only after a pre-computation.
        List<Long> whiteParticipantList = allNodeInfoMap == null ? null : (List<Long>)allNodeInfoMap.get(btnId);
        final ParticipantScope participantScope = getParticipantScope(btnId, whiteParticipantList);
    }
    
    private DynamicObject getDynamicObject() {
        DynamicObject dynamicObject = null;
        String parentPageId = (String)this.getView().getFormShowParameter().getCustomParam("parentPageId");
        // When a parent page id is given, the parent model's data entity is preferred over
        // reloading the business object.
        if (WfUtils.isNotEmpty(parentPageId)) {
            dynamicObject = this.getView().getViewNoPlugin(parentPageId).getModel().getDataEntity(true);
        }

        if (null != dynamicObject) {
            return dynamicObject;
        } else {
            // The fallback loads the object by "formid" and "formnum"; an empty or "0" form id
            // yields null.
            String formId = (String)this.getView().getFormShowParameter().getCustomParam("formid");
            // 开始节点发起的时候，FormId = 0
            if (WfUtils.isNotEmpty(formId) && !"0".equals(formId)) {
                String formNum = (String)this.getView().getFormShowParameter().getCustomParam("formnum");
                dynamicObject = WfUtils.findBusinessObject(formId, formNum);
                return dynamicObject;
            } else {
                return null;
            }
        }
    }
    
}
