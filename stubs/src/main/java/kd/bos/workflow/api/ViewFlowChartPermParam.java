// Stand-in for the host platform's ViewFlowChartPermParam: holds only what this project calls.
package kd.bos.workflow.api;

import java.util.List;

public class ViewFlowChartPermParam {

    private final List<ProcessInstanceMainOrgView> processInstanceOrgViewList;

    public ViewFlowChartPermParam(List<ProcessInstanceMainOrgView> processInstanceOrgViewList) {
        this.processInstanceOrgViewList = processInstanceOrgViewList;
    }

    public List<ProcessInstanceMainOrgView> getProcessInstanceOrgViewList() {
        return processInstanceOrgViewList;
    }
}
