// Stand-in for the host platform's FormView: holds only what this project calls.
package kd.bos.form;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;

public class FormView implements IFormView {
    /**
     * Every view built in this process stays in this static map under its page id, so
     * getViewNoPlugin finds any of them; the platform looks the page up in the session's page
     * cache instead.
     */
    private static final Map<String, FormView> PAGES = new ConcurrentHashMap<>();
    private final FormShowParameter showParameter;
    private final IFormView parentView;
    private IDataModel model = new DataModel();
    private final IPageCache pageCache = new PageCache();
    private final Map<String, Control> controls = new HashMap<>();
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final List<String> shown = new ArrayList<>();
    private final Map<String, Boolean> enabled = new LinkedHashMap<>();
    private final Map<String, Boolean> visible = new LinkedHashMap<>();
    private final Map<String, Integer> clientCallBacks = new LinkedHashMap<>();
    private final List<FormView> shownForms = new ArrayList<>();
    private final List<IFormView> sentFormActions = new ArrayList<>();
    private Object returnData;
    private boolean closed;

    public FormView() {
        this(new FormShowParameter(), null);
    }

    public FormView(FormShowParameter showParameter, IFormView parentView) {
        this.showParameter = showParameter;
        this.parentView = parentView;
        PAGES.put(showParameter.getPageId(), this);
    }

    // host plumbing: opens the plug-in on this view (setView, the controls of its form's layout, initialize,
    // registerListener)
    public void addPlugin(AbstractFormPlugin plugin) {
        plugin.setView(this);
        plugins.add(plugin);
        addLayoutControls(plugin);
        plugin.initialize();
        plugin.registerListener(new EventObject(this));
    }

    // The controls that the layout of the plug-in's form holds (layouts.properties), each key:type.
    private void addLayoutControls(AbstractFormPlugin plugin) {
        Properties layouts = new Properties();
        try (InputStream in = FormView.class.getResourceAsStream("/layouts.properties")) {
            layouts.load(in);
            for (String control : layouts.getProperty(plugin.getClass().getName(), "").split(",")) {
                String[] keyType = control.trim().split(":");
                if (keyType.length == 2 && !controls.containsKey(keyType[0])) {
                    addControl(keyType[0], (Control) Class.forName("kd.bos.form.control." + keyType[1])
                        .getDeclaredConstructor().newInstance());
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // host plumbing: the view's data is new (fires afterCreateNewData)
    public void createNewData() {
        for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
            plugin.afterCreateNewData(new EventObject(model));
        }
    }

    // host plumbing: the form's data model (e.g. a DataModel over a loaded bill)
    public void setModel(IDataModel model) {
        this.model = model;
    }

    // host plumbing: puts a control of the form under its key
    public <T extends Control> T addControl(String key, T control) {
        control.setKey(key);
        controls.put(key, control);
        return control;
    }

    // host plumbing: a person clicks the control of that key
    public void click(String key) {
        Control control = getControl(key);
        if (control != null) {
            control.click();
        }
    }

    // host plumbing: a person clicks an item of the toolbar (or button) of that key
    public void itemClick(String key, String itemKey) {
        Control control = getControl(key);
        if (control != null) {
            control.itemClick(itemKey);
        }
    }

    // host plumbing: fires beforeDoOperation on the plug-ins; the answer tells whether they cancelled it
    public BeforeDoOperationEventArgs invokeOperation(FormOperate operate) {
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(operate);
        for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
            plugin.beforeDoOperation(args);
        }
        return args;
    }

    // host plumbing: the client raises a custom event
    public void customEvent(CustomEventArgs e) {
        for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
            plugin.customEvent(e);
        }
    }

    // host plumbing: the client calls back under that name (after the delay asked in addClientCallBack)
    public void clientCallBack(String name) {
        for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
            plugin.clientCallBack(new ClientCallBackEvent(this, name));
        }
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return PAGES.get(pageId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            OnGetControlArgs args = new OnGetControlArgs(this, key);
            for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
                plugin.onGetControl(args);
            }
            control = args.getControl();
            if (control != null) {
                controls.put(key, control);
            }
        }
        return (T) control;
    }

    /**
     * This stub only records a child view, with no plug-ins and an empty model, and nothing is
     * opened. The platform opens the form on the client and runs its plug-ins.
     */
    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(new FormView(parameter, this));
    }

    /**
     * The text is only appended to shown and no client sees it, unlike the platform, which sends
     * the tip to the browser.
     */
    @Override
    public void showTipNotification(String text) {
        shown.add("tip: " + text);
    }

    @Override
    public void showTipNotification(String text, Integer duration) {
        // The duration is ignored in this stub. The platform keeps the tip on screen for that many
        // milliseconds.
        showTipNotification(text);
    }

    @Override
    public void showSuccessNotification(String text) {
        shown.add("success: " + text);
    }

    @Override
    public void showErrorNotification(String text) {
        shown.add("error: " + text);
    }

    @Override
    public void showMessage(String text) {
        shown.add("message: " + text);
    }

    /**
     * The options are ignored and only the text is recorded. No answer ever comes back to a
     * plug-in.
     */
    @Override
    public void showConfirm(String text, MessageBoxOptions options) {
        shown.add("confirm: " + text);
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
        }
    }

    @Override
    public void setVisible(Boolean show, String... keys) {
        for (String key : keys) {
            visible.put(key, show);
        }
    }

    /**
     * The name and delay are only recorded and nothing fires later. A test must call
     * clientCallBack(name) itself, whereas on the platform the client calls back after the delay.
     */
    @Override
    public void addClientCallBack(String name, int delay) {
        clientCallBacks.put(name, delay);
    }

    /**
     * The view is only recorded. The platform pushes that view's pending changes to the client.
     */
    @Override
    public void sendFormAction(IFormView view) {
        sentFormActions.add(view);
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    // closes the view; the plug-in of the CloseCallBack it was opened with gets closedCallBack with the returned data
    @Override
    public void close() {
        closed = true;
        CloseCallBack callBack = showParameter.getCloseCallBack();
        if (callBack != null && callBack.getPlugin() instanceof AbstractFormPlugin) {
            ((AbstractFormPlugin) callBack.getPlugin())
                .closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
        }
    }

    // what the view showed, in order, as "kind: text" with kind tip, success, error, message or confirm
    public List<String> getShown() {
        return shown;
    }

    // the texts of one kind that the view showed, in order
    public List<String> getShown(String kind) {
        List<String> texts = new ArrayList<>();
        for (String line : shown) {
            if (line.startsWith(kind + ": ")) {
                texts.add(line.substring(kind.length() + 2));
            }
        }
        return texts;
    }

    // the keys set enabled (true) or disabled (false)
    public Map<String, Boolean> getEnabled() {
        return enabled;
    }

    // the keys set visible (true) or hidden (false)
    public Map<String, Boolean> getVisible() {
        return visible;
    }

    // the client callbacks asked for, name to delay in milliseconds
    public Map<String, Integer> getClientCallBacks() {
        return clientCallBacks;
    }

    // the forms opened from this view, each a child view with its show parameter
    public List<FormView> getShownForms() {
        return shownForms;
    }

    // the views whose form action this view sent
    public List<IFormView> getSentFormActions() {
        return sentFormActions;
    }

    // the data returned to the parent view
    public Object getReturnData() {
        return returnData;
    }

    // whether the view was closed
    public boolean isClosed() {
        return closed;
    }
}
