/*
 * Deprecated empty class with no members and no behavior of its own.
 */
package kd.bos.workflow.support.service.exectors.adminlevelcontrol;

@Deprecated
public class RepairRuntingOrgUnitAndAppExecutor {
}
