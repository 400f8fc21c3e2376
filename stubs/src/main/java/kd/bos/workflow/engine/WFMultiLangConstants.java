// Stand-in for the host platform's WFMultiLangConstants: holds only what this project calls.
package kd.bos.workflow.engine;

import kd.bos.dataentity.resource.ResManager;

/** Localized names of the workflow functions. */
public class WFMultiLangConstants {

    public static String getFlowChartName() {
        return ResManager.loadKDString("流程图", "WFMultiLangConstants_1", "bos-wf-engine");
    }

    public static String getPreComputatorName() {
        return ResManager.loadKDString("预计算", "WFMultiLangConstants_2", "bos-wf-engine");
    }

    public static String getCoTransferName() {
        return ResManager.loadKDString("协办转交", "WFMultiLangConstants_3", "bos-wf-engine");
    }

    public static String getTitleAddSign() {
        return ResManager.loadKDString("加签", "WFMultiLangConstants_4", "bos-wf-engine");
    }

    public static String getGroupDiscussName() {
        return ResManager.loadKDString("小组讨论", "WFMultiLangConstants_5", "bos-wf-engine");
    }

    public static String getReviewDiscussName() {
        return ResManager.loadKDString("评审讨论", "WFMultiLangConstants_6", "bos-wf-engine");
    }
}
