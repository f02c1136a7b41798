// Stand-in for the host form platform's form view, with the host's part: open it, close its dialog.
package kd.bos.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;

public class IFormView {
    private static final Map<String, IFormView> VIEWS = new ConcurrentHashMap<>();
    private final String pageId;
    private final FormShowParameter formShowParameter;
    private final IPageCache pageCache = new IPageCache();
    private final Map<String, Control> controls = new HashMap<>();
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private FormShowParameter shownForm;

    /** A view of the page, found by its page id from now on. */
    public IFormView(String pageId, FormShowParameter formShowParameter) {
        this.pageId = pageId;
        this.formShowParameter = formShowParameter;
        VIEWS.put(pageId, this);
    }

    /** The page id. */
    public String getPageId() {
        return this.pageId;
    }

    /** How the view was shown. */
    public FormShowParameter getFormShowParameter() {
        return this.formShowParameter;
    }

    /** The parent view, or null. */
    public IFormView getParentView() {
        return this.getView(this.formShowParameter.getParentPageId());
    }

    /** The view of the page id, or null. */
    public IFormView getView(String pageId) {
        return pageId == null ? null : VIEWS.get(pageId);
    }

    /** The view of the page id, or null. */
    public IFormView getViewNoPlugin(String pageId) {
        return this.getView(pageId);
    }

    /** The view's page cache, the one service it has. */
    public Object getService(Class<?> type) {
        return type == IPageCache.class ? this.pageCache : null;
    }

    /** The control of the key, or null. */
    public Control getControl(String key) {
        return this.controls.get(key);
    }

    /** Shows or hides the controls. */
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            Control control = this.getControl(key);
            if (control != null) {
                control.setVisible(visible);
            }
        }
    }

    /** Runs the operation: its plug-ins get afterDoOperation. */
    public void invokeOperation(String operateKey, OperateOption option) {
        FormOperate operate = new FormOperate(option);
        for (AbstractFormPlugin plugin : this.plugins) {
            plugin.afterDoOperation(new AfterDoOperationEventArgs(operate, operateKey));
        }
    }

    /** Sends the view's changes to the client: none here. */
    public void sendFormAction(IFormView view) {
    }

    /** Shows a form, kept until the host closes it. */
    public void showForm(FormShowParameter parameter) {
        this.shownForm = parameter;
    }

    /** The form shown and not yet closed, or null. */
    public FormShowParameter getShownForm() {
        return this.shownForm;
    }

    /** Host: adds a control. */
    public void addControl(Control control) {
        this.controls.put(control.getKey(), control);
    }

    /** Host: adds a plug-in to this view. */
    public void addPlugin(AbstractFormPlugin plugin) {
        plugin.setView(this);
        this.plugins.add(plugin);
    }

    /** Host: opens the view, running the plug-ins' events in order. */
    public void open() {
        EventObject e = new EventObject(this);
        this.plugins.forEach(AbstractFormPlugin::initialize);
        this.plugins.forEach(p -> p.registerListener(e));
        this.plugins.forEach(p -> p.afterCreateNewData(e));
        this.plugins.forEach(p -> p.beforeBindData(e));
    }

    /** Host: closes the shown form with return data, calling back its plug-in. */
    public void closeShownForm(Object returnData) {
        CloseCallBack callBack = this.shownForm.getCloseCallBack();
        this.shownForm = null;
        if (callBack != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
        }
    }
}
