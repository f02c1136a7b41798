// Stand-in for the host form platform's form plug-in base: its events and its view.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;

public abstract class AbstractFormPlugin {
    private IFormView view;

    /** The view. */
    public IFormView getView() {
        return this.view;
    }

    /** Host: sets the view. */
    public void setView(IFormView view) {
        this.view = view;
    }

    /** The view's control of the key, or null. */
    public Control getControl(String key) {
        return this.view.getControl(key);
    }

    /** The view's page cache. */
    public IPageCache getPageCache() {
        return (IPageCache)this.view.getService(IPageCache.class);
    }

    /** Hears the clicks of the controls. */
    public void addClickListeners(String... keys) {
        for (String key : keys) {
            Control control = this.getControl(key);
            if (control != null) {
                control.addClickListener(this);
            }
        }
    }

    /** Event: the plug-in starts. */
    public void initialize() {
    }

    /** Event: register listeners. */
    public void registerListener(EventObject e) {
    }

    /** Event: data created. */
    public void afterCreateNewData(EventObject e) {
    }

    /** Event: data about to be bound. */
    public void beforeBindData(EventObject e) {
    }

    /** Event: a control clicked. */
    public void click(EventObject e) {
    }

    /** Event: a shown form closed. */
    public void closedCallBack(ClosedCallBackEvent e) {
    }

    /** Event: an operation ran. */
    public void afterDoOperation(AfterDoOperationEventArgs e) {
    }
}
