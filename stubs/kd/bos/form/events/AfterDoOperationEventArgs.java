// Stand-in for the host form platform's event after an operation: source is the FormOperate.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.operate.FormOperate;

public class AfterDoOperationEventArgs extends EventObject {
    private final String operateKey;

    /** The event of the operation run under the key. */
    public AfterDoOperationEventArgs(FormOperate source, String operateKey) {
        super(source);
        this.operateKey = operateKey;
    }

    /** The operation key. */
    public String getOperateKey() {
        return this.operateKey;
    }
}
