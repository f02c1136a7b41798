// Stand-in for the host form platform's form operation: its option.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

public class FormOperate {
    private final OperateOption option;

    /** An operation run with the option. */
    public FormOperate(OperateOption option) {
        this.option = option;
    }

    /** The option. */
    public OperateOption getOption() {
        return this.option;
    }
}
