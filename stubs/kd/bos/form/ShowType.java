// Stand-in for the host form platform's ways of showing a form.
package kd.bos.form;

public enum ShowType {
    /** A modal dialog. */
    Modal
}
