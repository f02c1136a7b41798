// Stand-in for the host form platform's close callback: a plug-in and an action id.
package kd.bos.form;

import kd.bos.form.plugin.AbstractFormPlugin;

public class CloseCallBack {
    private final AbstractFormPlugin plugin;
    private final String actionId;

    /** A callback to the plug-in under the action id. */
    public CloseCallBack(AbstractFormPlugin plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    /** The plug-in called back. */
    public AbstractFormPlugin getPlugin() {
        return this.plugin;
    }

    /** The action id. */
    public String getActionId() {
        return this.actionId;
    }
}
