// Stand-in for the platform's logger factory, on java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return (msg, t) -> logger.log(Level.SEVERE, msg, t);
    }
}
