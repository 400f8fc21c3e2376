// Stand-in for the host platform's IFormView: holds only what this project calls.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    IDataModel getModel();

    IPageCache getPageCache();

    FormShowParameter getFormShowParameter();

    IFormView getParentView();

    IFormView getViewNoPlugin(String pageId);

    <T extends Control> T getControl(String key);

    void showForm(FormShowParameter parameter);

    void showTipNotification(String text);

    void showTipNotification(String text, Integer duration);

    void showSuccessNotification(String text);

    void showErrorNotification(String text);

    void showMessage(String text);

    void showConfirm(String text, MessageBoxOptions options);

    void setEnable(Boolean enable, String... keys);

    void setVisible(Boolean visible, String... keys);

    void addClientCallBack(String name, int delay);

    void sendFormAction(IFormView view);

    void returnDataToParent(Object data);

    void close();
}
