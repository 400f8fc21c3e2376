// Stand-in for the host platform's TestingPathEntity: holds only what this project calls.
package kd.bos.workflow.engine.impl.persistence.entity.cases;

/** One step of a testing plan's path, handed to node validators. */
public class TestingPathEntity {
}
