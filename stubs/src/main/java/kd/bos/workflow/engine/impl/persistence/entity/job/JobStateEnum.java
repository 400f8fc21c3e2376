// Stand-in for the host platform's JobStateEnum: holds only what this project calls.
package kd.bos.workflow.engine.impl.persistence.entity.job;

public enum JobStateEnum {
    CREATED("created");

    private final String number;

    JobStateEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
