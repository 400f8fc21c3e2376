/*
 * Listens for the btnok control and, on click, returns the string "btnok" to the parent view, then
 * closes this view.
 */
package kd.bos.workflow.design.demo;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 提交流程时弹出的自定义窗口，点击确定后将结果返回父页面并关闭
 */
public class ValidateBeforeSubmitCustomEventArgsFormPlugin extends AbstractFormPlugin {

    @Override
    public void initialize() {
        // 监听确定按钮
        this.addClickListeners("btnok");
    }

    @Override
    public void click(EventObject evt) {
        // Does not check the event source, because btnok is the only registered listener.
        this.getView().returnDataToParent("btnok");
        this.getView().close();
    }
}
