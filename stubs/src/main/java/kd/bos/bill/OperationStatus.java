// Stand-in for the host platform's OperationStatus: holds only what this project calls.
package kd.bos.bill;

public enum OperationStatus {
    /**
     * The platform's enum also has VIEW and EDIT; only ADDNEW exists here.
     */
    ADDNEW
}
