// Stand-in for the host form platform's show parameter of a form.
package kd.bos.form;

public class FormShowParameter {
    private final OpenStyle openStyle = new OpenStyle();
    private String formId;
    private String parentPageId;
    private CloseCallBack closeCallBack;

    /** How the form opens, with its custom params. */
    public OpenStyle getOpenStyle() {
        return this.openStyle;
    }

    /** The form id. */
    public String getFormId() {
        return this.formId;
    }

    /** Sets the form id. */
    public void setFormId(String formId) {
        this.formId = formId;
    }

    /** The page id of the parent view. */
    public String getParentPageId() {
        return this.parentPageId;
    }

    /** Sets the page id of the parent view. */
    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    /** Who hears when the form closes. */
    public CloseCallBack getCloseCallBack() {
        return this.closeCallBack;
    }

    /** Sets who hears when the form closes. */
    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }
}
