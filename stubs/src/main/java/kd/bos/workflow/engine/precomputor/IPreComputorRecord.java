// Stand-in for the host platform's IPreComputorRecord: holds only what this project calls.
package kd.bos.workflow.engine.precomputor;

public interface IPreComputorRecord {

    String getPcrData();
}
