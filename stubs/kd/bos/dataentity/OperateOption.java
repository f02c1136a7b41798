// Stand-in for the host form platform's operation options: named text variables.
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

public class OperateOption {
    private final Map<String, String> variables = new HashMap<>();

    /** A new, empty option. */
    public static OperateOption create() {
        return new OperateOption();
    }

    /** Sets a variable. */
    public void setVariableValue(String name, String value) {
        this.variables.put(name, value);
    }

    /** A variable, or null when it was not set. */
    public String getVariableValue(String name) {
        return this.variables.get(name);
    }
}
