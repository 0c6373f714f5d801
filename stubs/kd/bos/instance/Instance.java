// Stand-in for the platform's instance registry: the id is the setting instance.id, else the host name.
package kd.bos.instance;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class Instance {

    public static String getInstanceId() throws UnknownHostException {
        String id = System.getProperty("instance.id");
        return id != null ? id : InetAddress.getLocalHost().getHostName();
    }
}
