// Stand-in for the host form platform's control: a key, a visible state and click listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.plugin.AbstractFormPlugin;

public class Control {
    private final String key;
    private final List<AbstractFormPlugin> clickListeners = new ArrayList<>();
    private boolean visible = true;

    /** A control of the key. */
    public Control(String key) {
        this.key = key;
    }

    /** The key. */
    public String getKey() {
        return this.key;
    }

    /** Whether it shows. */
    public boolean isVisible() {
        return this.visible;
    }

    /** Shows or hides it. */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Adds a plug-in to hear its clicks. */
    public void addClickListener(AbstractFormPlugin listener) {
        this.clickListeners.add(listener);
    }

    /** Host: the user clicks it. */
    public void click() {
        for (AbstractFormPlugin listener : this.clickListeners) {
            listener.click(new EventObject(this));
        }
    }
}
