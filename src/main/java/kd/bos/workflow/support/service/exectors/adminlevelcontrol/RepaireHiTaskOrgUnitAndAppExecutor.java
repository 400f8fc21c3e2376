package kd.bos.workflow.support.service.exectors.adminlevelcontrol;

@Deprecated
public class RepaireHiTaskOrgUnitAndAppExecutor {
}
