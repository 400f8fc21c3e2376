// Stand-in for the host platform's IApprovalRecordGroup: holds only what this project calls.
package kd.bos.workflow.component.approvalrecord;

public interface IApprovalRecordGroup {
}
