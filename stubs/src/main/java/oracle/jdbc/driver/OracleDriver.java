// Stand-in for Oracle's JDBC thin driver: takes jdbc:oracle:thin:@//HOST:PORT/SERVICE and
// hands on to H2, opening the database SERVICE of the H2 TCP server at PORT. Whatever HOST
// says, that server is the one on this machine (localhost): the stand-in Oracle database.
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class OracleDriver extends org.h2.Driver
{
    private static final String PREFIX = "jdbc:oracle:thin:@//";

    static
    {
        try
        {
            DriverManager.registerDriver(new OracleDriver());
        } catch (SQLException e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * This stub accepts only the @// form, unlike Oracle's driver, which also takes host:port:sid.
     */
    public boolean acceptsURL(String url)
    {
        return url != null && url.startsWith(PREFIX);
    }

    public Connection connect(String url, Properties info) throws SQLException
    {
        if (!acceptsURL(url))
            return null;
        String hostPortService = url.substring(PREFIX.length());
        String portService = hostPortService.substring(hostPortService.indexOf(':') + 1);
        int sep = portService.indexOf('/');
        Properties h2Info = new Properties();
        h2Info.setProperty("user", info.getProperty("user"));
        h2Info.setProperty("password", info.getProperty("password"));
        return super.connect("jdbc:h2:tcp://localhost:" + portService.substring(0, sep) + "/"
                + portService.substring(sep + 1), h2Info);
    }
}
