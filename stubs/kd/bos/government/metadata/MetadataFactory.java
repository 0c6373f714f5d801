// Stand-in for the platform's metadata database access, over JDBC at metadata.db.url.
package kd.bos.government.metadata;

import kd.bos.government.metadata.db.DBStatement;

public class MetadataFactory {

    public static DBStatement getStatement() {
        return new DBStatement();
    }
}
