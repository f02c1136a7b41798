// Stand-in for the host form platform's page cache: a page's text map, written at once.
package kd.bos.form;

import java.util.HashMap;

public class IPageCache extends HashMap<String, String> {
    /** Saves the changes: put has written them already. */
    public void saveChanges() {
    }
}
