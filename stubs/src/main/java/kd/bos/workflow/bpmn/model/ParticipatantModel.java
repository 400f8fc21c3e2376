// Stand-in for the host platform's ParticipatantModel: holds only what this project calls.
package kd.bos.workflow.bpmn.model;

import java.util.List;

public class ParticipatantModel {

    private final List<Object> participant;

    public ParticipatantModel(List<Object> participant) {
        this.participant = participant;
    }

    public List<Object> getParticipant() {
        return participant;
    }
}
