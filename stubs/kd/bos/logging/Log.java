// Stand-in for the host form platform's log: hands on to java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
    private final Logger logger;

    Log(String name) {
        this.logger = Logger.getLogger(name);
    }

    /** Logs an error with its cause. */
    public void error(String message, Throwable cause) {
        this.logger.log(Level.SEVERE, message, cause);
    }
}
