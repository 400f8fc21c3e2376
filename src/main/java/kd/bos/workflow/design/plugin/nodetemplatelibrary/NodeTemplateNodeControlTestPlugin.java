/*
 * Runs when a new data set is created and enables a fixed set of node-setting controls, first in
 * this view and then in its parent view. The basic-configuration keys and the
 * advanced-configuration keys are passed in two separate setEnable calls per view. The page cache
 * gets "isCustomEnable" set to "true" so other handlers can tell that this custom editing was
 * applied. Finally it sends a form action for the parent view. This is needed because the parent's
 * changes are made from inside this child's event.
 */
package kd.bos.workflow.design.plugin.nodetemplatelibrary;

import java.util.EventObject;

import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;

/**
 * 节点模板应用参数-自定义值设置：将节点控件设置为可编辑，并同步到父页面
 **/
public class NodeTemplateNodeControlTestPlugin extends AbstractWorkflowPlugin {


    /**
     * Every constant below is a control key passed to setEnable, either on this view or on the
     * parent view.
     */
    private static final String CIRCULATE = "circulate";

    private static final String SKIPCONDITION = "skipcondition";

    private static final String EXPIREBTN = "expirebtn";

    private static final String EXPIRETYPE = "expiretype";

    private static final String EXPIRETIME = "expiretime";

    private static final String EXPIRETIME_PLUGIN = "expiretime_plugin";

    private static final String EXPIRETIME_EXPRESSION = "expiretime_expression";

    private static final String TIMEUNIT = "timeunit";

    private static final String TIMECONTROLS = "timecontrols";

    private static final String SCENENEXTNODEASSIGNVALUE = "scenenextnodeassignvalue";

    private static final String AUTOCOORDINATE = "autocoordinate";

    private static final String AUTOAUDITWHENMATCH = "autoauditwhenmatch";

    private static final String AUTOAUDITCONDITION = "autoauditcondition";

    private static final String AUTODECISIONWHENMATCH = "autodecisionwhenmatch";

    private static final String PARTICIPANTASAUTOAUDITOR = "participantasautoauditor";

    private static final String AUTOOPINIONWHENMATCH = "autoopinionwhenmatch";

    private static final String PROCESSHANDLER = "processhandler";

    private static final String BATCHAPPROVECOND = "batchapprovecond";

    private static final String BATCHREJECTCOND = "batchrejectcond";

    private static final String BATCHREJECTNODE = "batchrejectnode";

    private static final String AUDITPOINTS = "auditpoints";

    private static final String ADVAPPSCHEMEWHENMATCH = "advappschemewhenmatch";

    private static final String ADVAPPSCHEME_BAS = "advappscheme_bas";

    private static final String EXTENDBTNSWHENMATCH = "extendbtnswhenmatch";

    private static final String EXTENDBTNS = "extendbtns";

    private static final String BTN_AUDITPOINTSADD = "btn_auditpointsadd";

    private static final String BTN_AUDITPOINTSDEL = "btn_auditpointsdel";

    private static final String BTN_AUDITPOINTSUPD = "btn_auditpointsupd";

    private static final String AUDITPOINTWHENMATCH = "auditpointwhenmatch";


    /**
     * Must run after the new data exists so that the controls being enabled are already present in
     * both views.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        //基础配置
        getView().setEnable(Boolean.TRUE, SKIPCONDITION, EXPIREBTN, EXPIRETYPE, EXPIRETIME, EXPIRETIME_PLUGIN, EXPIRETIME_EXPRESSION, TIMEUNIT, TIMECONTROLS, SCENENEXTNODEASSIGNVALUE, CIRCULATE, AUDITPOINTWHENMATCH);
        //高级配置
        getView().setEnable(Boolean.TRUE, AUTOCOORDINATE, AUTOAUDITWHENMATCH, AUTOAUDITCONDITION, AUTODECISIONWHENMATCH, PARTICIPANTASAUTOAUDITOR, AUTOOPINIONWHENMATCH, PROCESSHANDLER, BATCHAPPROVECOND,
                BATCHREJECTCOND, BATCHREJECTNODE, AUDITPOINTS, ADVAPPSCHEMEWHENMATCH, ADVAPPSCHEME_BAS, EXTENDBTNSWHENMATCH, EXTENDBTNS, BTN_AUDITPOINTSADD, BTN_AUDITPOINTSDEL, BTN_AUDITPOINTSUPD, AUDITPOINTWHENMATCH);
        //标记自定义可编辑
        getPageCache().put("isCustomEnable","true");

        //父页面同样设置为可编辑
        getView().getParentView().setEnable(Boolean.TRUE, SKIPCONDITION, EXPIREBTN, EXPIRETYPE, EXPIRETIME, EXPIRETIME_PLUGIN, EXPIRETIME_EXPRESSION, TIMEUNIT, TIMECONTROLS, SCENENEXTNODEASSIGNVALUE, CIRCULATE, AUDITPOINTWHENMATCH);
        // The parent gets exactly the same two groups of keys as this view, so the two views stay
        // in step. auditpointwhenmatch is listed in both groups and is simply enabled twice.
        getView().getParentView().setEnable(Boolean.TRUE, AUTOCOORDINATE, AUTOAUDITWHENMATCH, AUTOAUDITCONDITION, AUTODECISIONWHENMATCH, PARTICIPANTASAUTOAUDITOR, AUTOOPINIONWHENMATCH, PROCESSHANDLER, BATCHAPPROVECOND,
                BATCHREJECTCOND, BATCHREJECTNODE, AUDITPOINTS, ADVAPPSCHEMEWHENMATCH, ADVAPPSCHEME_BAS, EXTENDBTNSWHENMATCH, EXTENDBTNS, BTN_AUDITPOINTSADD, BTN_AUDITPOINTSDEL, BTN_AUDITPOINTSUPD, AUDITPOINTWHENMATCH);


        // The parent's setEnable calls were made while handling this view's event, so its pending
        // changes are pushed explicitly here. Otherwise the parent page may not show the controls
        // as editable.
        getView().sendFormAction(this.getView().getParentView());
    }

}
