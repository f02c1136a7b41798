// Stand-in for the host form platform's label: a control showing a text.
package kd.bos.form.control;

public class Label extends Control {
    private String text;

    /** A label of the key. */
    public Label(String key) {
        super(key);
    }

    /** The text shown. */
    public String getText() {
        return this.text;
    }

    /** Sets the text shown. */
    public void setText(String text) {
        this.text = text;
    }
}
