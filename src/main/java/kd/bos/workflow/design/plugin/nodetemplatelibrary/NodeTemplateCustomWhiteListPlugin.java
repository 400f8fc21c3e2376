/*
 * Holds a fixed list of eight property keys for custom grouping. After new data is created, it
 * stores that list as JSON in the page cache under "customWhiteProperties". It also registers a
 * click listener for btnok, and the click handler defers to the base class.
 */
package kd.bos.workflow.design.plugin.nodetemplatelibrary;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;

/**
 * 节点模板应用参数-自定义分组分类白名单
 **/
public class NodeTemplateCustomWhiteListPlugin extends AbstractWorkflowPlugin {

    // 自定义分组分类的白名单
    private List<String> whiteList = Arrays.asList("expireTime", "auditPoints", "timeControls", "expireType", "timeUnit", "expirebtn",
        "expressionType","auditPointWhenMatch");

    @Override
    public void registerListener(EventObject e) {
        // Without this registration, click would not be invoked for the btnok control.
        this.addClickListeners("btnok");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        // The page cache stores strings, so the list is serialized to JSON and must be
        // deserialized by whatever reads this key.
        getPageCache().put("customWhiteProperties", SerializationUtils.toJsonString(whiteList));
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        List whiteList = Arrays.asList("expireTime", "auditPoints", "timeControls", "expireType", "timeUnit", "expirebtn",
                "expressionType","auditPointWhenMatch");
    }
}
