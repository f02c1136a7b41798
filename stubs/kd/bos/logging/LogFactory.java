// Stand-in for the host form platform's log factory.
package kd.bos.logging;

public class LogFactory {
    /** The log named after the class. */
    public static Log getLog(Class<?> clazz) {
        return new Log(clazz.getName());
    }
}
