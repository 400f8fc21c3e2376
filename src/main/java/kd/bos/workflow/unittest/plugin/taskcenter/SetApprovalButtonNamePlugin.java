/*
 * On form initialization, builds a map of custom approval-page button names and stores it as JSON
 * in the page cache under approvalbuttonnamecachekey, where a reader of that key can pick the
 * names up. The discussion entry is a LocaleString holding separate English, simplified Chinese
 * and traditional Chinese values. Every other entry is text from the resource manager or the
 * workflow configuration with _test appended, so the page shows that these cached names were
 * applied.
 */
package kd.bos.workflow.unittest.plugin.taskcenter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfConfigurationUtil;

/**
 * 审批页 按钮自定义名插件：初始化默认值
 */
public class SetApprovalButtonNamePlugin extends AbstractFormPlugin {

    /**
     * Resource project name passed as the third argument to ResManager.loadKDString.
     */
    public static final String BOS_WF_FORMPLUGIN = "bos-wf-formplugin";
    public static final String BOS_WF_ENGINE = "bos-wf-engine";

    @Override
    public void initialize() {
        // A LocaleString holds one value per language, so this entry keeps its three texts apart
        // instead of one suffixed string.
        ILocaleString discusslocal = new LocaleString();
        discusslocal.setLocaleValue_en("discusslocal_test1");
        discusslocal.setLocaleValue_zh_CN("讨论_test1");
        discusslocal.setLocaleValue_zh_TW("讨论_TW_test1");
        // The map receives 17 entries. HashMap rounds the requested capacity of 17 up to a table
        // of 32, whose resize threshold at the default 0.75 load factor is 24, so no rehash
        // happens while filling it.
        Map<String, Object> approvalSettingMap = new HashMap<String, Object>(17);
        approvalSettingMap.put("discussname", discusslocal);
        // loadKDString looks the text up by its resource key in the form plugin resource project.
        approvalSettingMap.put("btnwithdrawname", ResManager.loadKDString("撤回任务", "ApprovalPageMobPlugin_12", BOS_WF_FORMPLUGIN, new Object[0]) + "_test");
        approvalSettingMap.put("btnwithdrawprocessname", ResManager.loadKDString("撤销流程", "ApprovalPageMobPlugin_41", BOS_WF_FORMPLUGIN, new Object[0]) + "_test");
        approvalSettingMap.put("btnviewflowchartname", WFMultiLangConstants.getFlowChartName() + "_test");
        approvalSettingMap.put("btnprecomputator", WFMultiLangConstants.getPreComputatorName() + "_test");
        approvalSettingMap.put("btnremindername", WfConfigurationUtil.getUrgeName() + "_test");
        // The loaded text carries a %s placeholder that String.format fills with the coordinate
        // name. Only after that is _test appended, so the suffix follows the whole label.
        approvalSettingMap.put("mbaritem_coordinatename", String.format(ResManager.loadKDString("%s处理", "ApprovalPageMobPlugin_10", BOS_WF_FORMPLUGIN, new Object[0]), WfConfigurationUtil.getCoordinateName()) + "_test");
        approvalSettingMap.put("btntransfername", WfConfigurationUtil.getTransferName() + "_test");
        approvalSettingMap.put("btncirculationname", WfConfigurationUtil.getCirculationName() + "_test");
        approvalSettingMap.put("btncoordinatename", WfConfigurationUtil.getCoordinateName() + "_test");
        approvalSettingMap.put("btncoordinatetransfername", WFMultiLangConstants.getCoTransferName() + "_test");
        approvalSettingMap.put("btnaddsignname", WFMultiLangConstants.getTitleAddSign() + "_test");
        approvalSettingMap.put("groupdiscussname", WFMultiLangConstants.getGroupDiscussName() + "_test");
        approvalSettingMap.put("reviewdiscussname", WFMultiLangConstants.getReviewDiscussName() + "_test");
        approvalSettingMap.put("mbaritem_approvalname", ResManager.loadKDString("同意", "ApprovalPageMobPlugin_7", BOS_WF_FORMPLUGIN, new Object[0]) + "_test");
        approvalSettingMap.put("mbaritem_morename", ResManager.loadKDString("更多", "ApprovalPageMobPlugin_9", BOS_WF_FORMPLUGIN, new Object[0]) + "_test");
        approvalSettingMap.put("mbaritem_rejectname", ResManager.loadKDString("退回", "ApprovalPageMobPlugin_8", BOS_WF_FORMPLUGIN, new Object[0]) + "_test");
        // The whole map is serialized into one JSON string under this cache key, so a reader must
        // deserialize that key to get any single name.
        this.getPageCache().put("approvalbuttonnamecachekey", SerializationUtils.toJsonString(approvalSettingMap));
    }

}
