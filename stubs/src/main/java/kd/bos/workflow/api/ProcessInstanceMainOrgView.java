// Stand-in for the host platform's ProcessInstanceMainOrgView: holds only what this project calls.
package kd.bos.workflow.api;

public class ProcessInstanceMainOrgView {
}
