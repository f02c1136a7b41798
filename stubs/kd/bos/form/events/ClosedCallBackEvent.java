// Stand-in for the host form platform's event when a shown form closes.
package kd.bos.form.events;

import java.util.EventObject;

public class ClosedCallBackEvent extends EventObject {
    private final String actionId;
    private final Object returnData;

    /** The close of a form shown under the action id, with what it returned. */
    public ClosedCallBackEvent(Object source, String actionId, Object returnData) {
        super(source);
        this.actionId = actionId;
        this.returnData = returnData;
    }

    /** The action id. */
    public String getActionId() {
        return this.actionId;
    }

    /** What the form returned, or null. */
    public Object getReturnData() {
        return this.returnData;
    }
}
