// Stand-in for the host platform's ProcessDefinitionInfo: holds only what this project calls.
package kd.bos.workflow.api.model;

public class ProcessDefinitionInfo {

    private final String number;
    private final Integer version;

    public ProcessDefinitionInfo(String number, Integer version) {
        this.number = number;
        this.version = version;
    }

    public String getNumber() {
        return number;
    }

    public Integer getVersion() {
        return version;
    }
}
