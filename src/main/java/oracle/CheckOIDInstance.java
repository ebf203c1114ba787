/*
 * Opens a JDBC connection with the Oracle thin driver and reads server process rows from
 * ods.ods_process and the instance name from gv$instance. The connection URL is built from the
 * host, port and service given to the constructor, and the logon uses the SYSDBA role.
 * openConnection must succeed before any query is run, because each query returns null or false
 * while no connection is held; closeConnection releases it afterwards. Failures are not thrown to
 * callers but written through FileLogger, using message texts looked up in RBMgr.
 */
package oracle;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

public class CheckOIDInstance {

    /**
     * Uses FileLogger's static writer, so its output goes wherever the most recent setFile call
     * pointed it, and to standard output by default.
     */
    private static FileLogger m_logger = new FileLogger();

    public static final String ORACLE_JDBC_PREFIX = "jdbc:oracle:thin:@//"; // e.g.
    // "jdbc:oracle:thin:@//localhost:1521/xe"
    public static final char ORACLE_JDBC_SEP = ':';
    public static final char ORACLE_JDBC_SERVICE_SEP = '/';

    public static final String ORACLE_JDBC_CLASS = "oracle.jdbc.driver.OracleDriver";

    /**
     * Set only by a successful openConnection and cleared by closeConnection; while it is null
     * every query method returns its empty result at once.
     */
    private Connection m_con = null ;

    private String m_dbHost;
    private String m_dbPort;
    private String m_dbService;
    private String m_dbUser;
    private String m_dbPwd;

    public CheckOIDInstance(String dbHost, String dbPort, String dbService, String dbUser, String dbPwd) {
        m_dbHost = dbHost;
        m_dbPort = dbPort;
        m_dbService = dbService;
        m_dbUser = dbUser;
        m_dbPwd = dbPwd;
    }

    /**
     * Turns the private overload's exception into a false result; the detailed cause has already
     * been logged by the overload before it rethrows.
     */
    public boolean openConnection() {
        boolean success = false;
        try {
            openConnection(m_dbHost, m_dbPort, m_dbService, m_dbUser, m_dbPwd);
            success = true;
        } catch (Exception e) {
            m_logger.log(RBMgr.getString("DB_CONNECT_FAILED"));
        }
        return success;
    }

    private void openConnection(String DBhost, String DBport, String DBservice, String DBuser, String DBpwd)
            throws Exception {
        // For host h, port 1521 and service s this gives jdbc:oracle:thin:@//h:1521/s.
        String url = ORACLE_JDBC_PREFIX + DBhost + ORACLE_JDBC_SEP + DBport
                + ORACLE_JDBC_SERVICE_SEP + DBservice;
        Properties conProps = new Properties();
        try {
            // Loading the driver class registers it with DriverManager before getConnection is
            // called.
            Class.forName(ORACLE_JDBC_CLASS);
        } catch (Exception ex) {
            // log exception
            m_logger.log(RBMgr.getString("LOAD_ORACLE_JDBC_DRIVER_ERROR"));
            m_logger.log(ex.getMessage());
            throw new Exception("LOAD_ORACLE_JDBC_DRIVER_ERROR");
        }
        m_logger.log(RBMgr.getString("JDBC_URL") + url);
        // user properties to support SYSDBA logon
        try {
            conProps.put("user", DBuser);
            conProps.put("password", DBpwd);
            // Makes the driver log on with the SYSDBA role instead of as an ordinary user.
            conProps.put("internal_logon", "sysdba");
            m_con = DriverManager.getConnection(url, conProps);
        } catch (Exception ex) {
            m_logger.log(RBMgr.getString("CREATE_JDBC_CONNECTION_ERROR"));
            m_logger.log(ex.getMessage());
            throw new Exception("CREATE_JDBC_CONNECTION_ERROR");
        }
    }

    /**
     * Ignores errors from close and does nothing when no connection is open, so it can be called
     * more than once.
     */
    public void closeConnection() {
        try {
            if (m_con != null) {
                m_con.close();
                m_con = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * The map is created only when the first row arrives, so null means no rows, no connection or
     * a failed query. Otherwise keys are serverids, and each list holds that serverid's instance
     * numbers in the order the rows were read.
     */
    public MultiValueMap queryOIDInstance() {
        String query = "select serverid, instance from ods.ods_process order by serverid DESC";
        MultiValueMap m = null;
        if (m_con == null)
            return null; // code error
        try (Statement st = m_con.createStatement()) {
            ResultSet rs = st.executeQuery(query);
            while (rs.next()) {
                if (m == null)
                    m = new MultiValueMap();
                int serveridValue = rs.getInt(1);
                int instValue = rs.getInt(2);
                m.add(new Integer(serveridValue), new Integer(instValue));
            }
        } catch (Exception e) {
            // log exception
            m_logger.log(RBMgr.getString("DB_QUERY_ERROR") + query);
            m_logger.log(e.getMessage());
        }
        return m;
    }

    /**
     * Returns true on the first matching row; no match, no connection and a logged query failure
     * all give false.
     */
    public boolean findByServeridInstance(Integer serverid, Integer instance)
    {
        String query = "select serverid, instance from ods.ods_process where serverid="
                + serverid + " and instance=" + instance;
        if (m_con == null)
            return false; // code error
        try (Statement st = m_con.createStatement()) {
            ResultSet rs = st.executeQuery(query);
            while (rs.next()) {
                return true;
            }
        } catch (Exception e) {
            // log exception
            m_logger.log(RBMgr.getString("DB_QUERY_ERROR") + query);
            m_logger.log(e.getMessage());
        }
        return false;
    }

    /**
     * Yields the instance_name of instance number 1, or null when there is no such row, no
     * connection or the query fails.
     */
    public String querySID()
    {
        String retSID = null;
        String query = "select instance_name from gv$instance where instance_number=1";
        if (m_con == null)
            return retSID; // code error

        try (Statement st = m_con.createStatement()) {
            ResultSet rs = st.executeQuery(query);
            if (rs.next()) {
                retSID = rs.getString(1);
            }
        } catch (Exception e) {
            // log exception
            m_logger.log(RBMgr.getString("DB_QUERY_ERROR") + query);
            m_logger.log(e.getMessage());
        }
        return retSID;
    }

    /**
     * Example run: prints every serverid and instance pair, then checks each pair again on its own
     * and prints the pairs that the lookup does not find.
     */
    public static void main(String[] args)
    {
        try {
            CheckOIDInstance checkOID = new CheckOIDInstance("dbhost.example", "1521", "iasdb.dbhost.example", "sys",
                    "<DB_PASSWORD>");
            if (checkOID.openConnection())
            {
                MultiValueMap oidInstInfo = checkOID.queryOIDInstance();
                if (oidInstInfo != null) {
                    oidInstInfo.print();
                    Iterator k = oidInstInfo.keySet().iterator();
                    while (k.hasNext()) {
                        Integer oneKey = (Integer) k.next();
                        ArrayList val = oidInstInfo.getArrayList(oneKey);
                        for (int i = 0; i < val.size(); i++) {
                            Integer oneValue = (Integer) val.get(i);
                            if (!checkOID.findByServeridInstance(oneKey, oneValue)) {
                                System.out.print(oneKey + ": " + oneValue);
                                System.out.println(" does not exist");
                            }
                        }
                    }
                }
                checkOID.closeConnection();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
