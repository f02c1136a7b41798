// Stand-in for the host form platform's text by language; entrySet() prints as [zh_CN=A, en_US=B].
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;

public class LocaleString extends LinkedHashMap<String, String> {
    /** The text of the current language (zh_CN in the stand-in), else any text held, else null. */
    public String getLocaleValue() {
        String value = this.get("zh_CN");
        return value != null || this.isEmpty() ? value : this.values().iterator().next();
    }
}
