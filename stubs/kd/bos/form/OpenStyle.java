// Stand-in for the host form platform's open style: how a form shows and its custom params.
package kd.bos.form;

import java.util.Map;

public class OpenStyle {
    private ShowType showType;
    private Map<String, String> custParam;

    /** How the form shows. */
    public ShowType getShowType() {
        return this.showType;
    }

    /** Sets how the form shows. */
    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    /** The custom params, may be null. */
    public Map<String, String> getCustParam() {
        return this.custParam;
    }

    /** Sets the custom params. */
    public void setCustParam(Map<String, String> custParam) {
        this.custParam = custParam;
    }
}
