/*
 * Runs the Shutdown query and its helper classes end to end against an H2 TCP server and the
 * prepared home under stubs/oracle_home. One server serves the whole class from a temporary base
 * directory. Before each test, the database named by DB is emptied and rebuilt from
 * stubs/oracle-db.sql, so every test starts from the same rows and adds process rows through
 * running. Each query gets a Vector of named inputs. Results are judged by the return value, by
 * the text of shutdownprocesses.log in the chosen log directory, by row counts and by captured
 * standard output.
 */
package oracle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Vector;

import org.h2.tools.RunScript;
import org.h2.tools.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.sysman.oii.oiil.OiilActionInputElement;

/** The Shutdown query against the stand-in Oracle home and database (stubs/). */
class ShutdownTest
{
    /**
     * The path is absolute because the tests compare it character for character with the
     * ORACLE_HOME=... text written to the log.
     */
    static final String HOME = Paths.get("stubs/oracle_home").toAbsolutePath().toString();
    // the database of the code's own samples; the stand-in driver serves dbhost.example from here
    static final String DB = "iasdb.dbhost.example";
    static final String DB_PWD = "<DB_PASSWORD>";

    /**
     * Being static, one temporary directory holds the H2 database files for all tests of the
     * class.
     */
    @TempDir
    static Path s_base;
    static Server s_server;

    @TempDir
    Path m_tmp;
    Connection m_db;

    @BeforeAll
    static void startDatabase() throws Exception
    {
        // The port is fixed at 1521 because the queries are given DBPort 1521 and reach this
        // server through it. If the port is already taken, start throws and no test in the class
        // can run.
        s_server = Server.createTcpServer("-tcpPort", "1521", "-baseDir", s_base.toString()).start();
    }

    @AfterAll
    static void stopDatabase()
    {
        s_server.stop();
    }

    @BeforeEach
    void loadDatabase() throws Exception
    {
        // This connection opens the database in-process, in the same base directory the TCP server
        // serves. It therefore sees the rows the query's own connections change, and it counts as
        // one of the sessions checked later.
        m_db = DriverManager.getConnection("jdbc:h2:" + s_base.resolve(DB), "sys", DB_PWD);
        // Everything is dropped first so rows a previous test inserted cannot leak into this one.
        // The script then recreates the schema and its starting rows.
        m_db.createStatement().execute("DROP ALL OBJECTS");
        RunScript.execute(m_db, new FileReader("stubs/oracle-db.sql"));
    }

    @AfterEach
    void closeDatabase() throws Exception
    {
        m_db.close();
    }

    /**
     * Arguments pair up as name, value, name, value. An odd count makes the last name read past
     * the array and throw ArrayIndexOutOfBoundsException.
     */
    static Object query(String... namesAndValues) throws Exception
    {
        Vector v = new Vector();
        for (int i = 0; i < namesAndValues.length; i += 2)
            v.addElement(new OiilActionInputElement(namesAndValues[i], namesAndValues[i + 1]));
        return new Shutdown().performQuery(v);
    }

    /**
     * Throws if the query wrote no log in logdir, so a missing log fails the test.
     */
    static String log(Path logdir) throws Exception
    {
        return Files.readString(logdir.resolve("shutdownprocesses.log"));
    }

    /**
     * Writes an executable sh script, home/opmn/bin/opmnctl, whose body is the given command line.
     * It returns the home two levels up from bin, so m_tmp/home/opmn/bin yields m_tmp/home.
     */
    Path home(String opmnctl) throws Exception
    {
        Path bin = m_tmp.resolve("home/opmn/bin");
        Files.createDirectories(bin);
        Files.writeString(bin.resolve("opmnctl"), "#!/bin/sh\n" + opmnctl + "\n");
        bin.resolve("opmnctl").toFile().setExecutable(true);
        return bin.getParent().getParent();
    }

    void running(String instances) throws Exception
    {
        // Takes literal SQL tuples such as "(7, 1)". The first value is the serverid and the
        // second the instance, as the listing test shows.
        m_db.createStatement().execute("INSERT INTO ods.ods_process VALUES " + instances);
    }

    int count(String table) throws Exception
    {
        ResultSet rs = m_db.createStatement().executeQuery("SELECT COUNT(*) FROM " + table);
        rs.next();
        return rs.getInt(1);
    }

    /**
     * For version 9.0.2.0.0 the test expects no ping, a stopall, and stops of both webcache and
     * the listener under the given home. The log directory new/logs does not exist beforehand, so
     * the query must create it.
     */
    @Test
    void stopsOpmnWebcacheAndListenerOf902Home() throws Exception
    {
        Path logdir = m_tmp.resolve("new/logs");
        assertEquals(Boolean.TRUE, query("logdir", logdir.toString(), "oidshut", "no", "dblistenshut", "yes",
                "OracleHome", HOME, "OracleHomeVer", "9.0.2.0.0"));
        String log = log(logdir);
        assertFalse(log.contains("opmnctl ping"), log);
        assertTrue(log.contains("opmnctl stopall"), log);
        assertTrue(log.contains("webcachectl stopall (ORACLE_HOME=" + HOME + ")"), log);
        assertTrue(log.contains("lsnrctl stop (ORACLE_HOME=" + HOME + ")"), log);
    }

    /**
     * For version 9.0.4.0.0 the test expects the ping to come before stopall and webcache to be
     * left alone.
     */
    @Test
    void laterVersionPingsOpmnFirstAndLeavesWebcache() throws Exception
    {
        query("logdir", m_tmp.toString(), "oidshut", "no", "dblistenshut", "no",
                "OracleHome", HOME, "OracleHomeVer", "9.0.4.0.0");
        String log = log(m_tmp);
        assertTrue(log.indexOf("opmnctl ping") >= 0 && log.indexOf("opmnctl ping") < log.indexOf("opmnctl stopall"), log);
        assertFalse(log.contains("webcachectl"), log);

        Path logdir = m_tmp.resolve("down");
        // This opmnctl echoes its arguments and exits 1, so the ping fails, and the test expects
        // stopall not to run.
        query("logdir", logdir.toString(), "oidshut", "no", "dblistenshut", "no",
                "OracleHome", home("echo opmnctl $*; exit 1").toString(), "OracleHomeVer", "9.0.4.0.0");
        log = log(logdir);
        assertTrue(log.contains("opmnctl ping"), log);
        assertFalse(log.contains("opmnctl stopall"), log);
    }

    @Test
    void cancelEndsThePingAndTheStop() throws Exception
    {
        StopOpmn st = new StopOpmn();
        // The cancel comes from another thread after 500 ms, while the call is still blocked on
        // the script.
        new Thread(() -> {
            try
            {
                Thread.sleep(500);
            } catch (InterruptedException e)
            {
            }
            st.cancel();
        }).start();
        long start = System.currentTimeMillis();
        // Using exec turns the script's own process into sleep 10, so ending that process ends the
        // sleep. The call must return false well before those 10 seconds.
        assertFalse(st.stopOPMNProcesses(home("exec sleep 10").toString(), "9.0.4.0.0", 0));
        assertTrue(System.currentTimeMillis() - start < 5000);
    }

    @Test
    void stopsRunningOidServerThenOidmon() throws Exception
    {
        running("(7, 1)");
        // Row (7, 1) stands for a running instance 1. The test expects oidctl for inst=1 with
        // ORACLE_SID equal to DB, then oidmon stop, an empty process table, and only this test's
        // session left open.
        assertEquals(Boolean.TRUE, query("logdir", m_tmp.toString(), "oidshut", "yes", "dblistenshut", "no",
                "OracleHome", HOME, "OracleHomeVer", "9.0.2.0.0", "DBHost", "dbhost.example", "DBPort", "1521",
                "DBService", DB, "DBUser", "sys", "DBPwd", DB_PWD));
        String log = log(m_tmp);
        assertTrue(log.contains("oidctl server=odisrv inst=1 stop (ORACLE_HOME=" + HOME + " ORACLE_SID=" + DB + ")"), log);
        assertTrue(log.contains("OID server instance stopped"), log);
        assertTrue(log.contains("oidmon stop"), log);
        assertEquals(0, count("ods.ods_process"));
        assertEquals(1, count("INFORMATION_SCHEMA.SESSIONS")); // the query closed its connection
    }

    @Test
    void stopOIDProcsRunsNoOidctlWithoutConnectionOrSid() throws Exception
    {
        running("(7, 1)");
        // StopOID is called here without the query, so the log file is opened and closed by hand.
        new FileLogger().setFile(m_tmp.toString());
        // A wrong password gives -1 and the no-connection message. With no gv$instance rows, the
        // second call finds no SID and also gives -1; neither call may run oidctl or remove the
        // row.
        assertEquals(-1, new StopOID(HOME, "dbhost.example", "1521", DB, "sys", "wrong").stopOIDProcs(0));
        m_db.createStatement().execute("DELETE FROM gv$instance");
        assertEquals(-1, new StopOID(HOME, "dbhost.example", "1521", DB, "sys", DB_PWD).stopOIDProcs(0));
        new FileLogger().closeFile();
        String log = log(m_tmp);
        assertTrue(log.contains(RBMgr.getString("OIDCTL_INFO_NODBCONNECT")), log);
        assertTrue(log.contains(RBMgr.getString("OIDCTL_INFO_NOSID")), log);
        assertFalse(log.contains("oidctl"), log);
        assertEquals(1, count("ods.ods_process"));
    }

    @Test
    void checkOIDInstanceListsInstancesByServerid() throws Exception
    {
        running("(2, 1), (7, 1), (2, 2)");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is captured so main's listing can be checked, and the finally restores
        // it even if main throws.
        System.setOut(new PrintStream(printed, true));
        try
        {
            CheckOIDInstance.main(new String[0]);
        } finally
        {
            System.setOut(out);
        }
        // Rows are grouped by serverid with their instances in order: (2,1), (7,1), (2,2) print as
        // "2: 1, 2" and "7: 1".
        assertTrue(printed.toString().contains("2: 1, 2\n7: 1\n"), printed.toString());
        assertFalse(printed.toString().contains("does not exist"), printed.toString());

        CheckOIDInstance check = new CheckOIDInstance("dbhost.example", "1521", DB, "sys", DB_PWD);
        assertTrue(check.openConnection());
        assertTrue(check.findByServeridInstance(2, 2));
        assertFalse(check.findByServeridInstance(3, 1));
        assertEquals(DB, check.querySID());
        check.closeConnection();
    }

    @Test
    void shutdownMainStopsTheSampleHome() throws Exception
    {
        // the sample's Oracle home, D:\ias90201, is a name in the working directory here
        Files.createSymbolicLink(m_tmp.resolve("D:\\ias90201"), Paths.get(HOME));
        // The new JVM runs in m_tmp, where the link makes the backslashed name a relative path to
        // HOME.
        String out = SpawnProcessTest.runMain(m_tmp, "oracle.Shutdown");
        assertTrue(out.contains("Return value from Query: true"), out);
        String log = log(m_tmp.resolve("D:\\ias90201\\config"));
        assertTrue(log.contains("JDBC connection URL: jdbc:oracle:thin:@//dbhost.example:1521/" + DB), log);
        assertTrue(log.contains("lsnrctl stop"), log);

        new FileLogger().setFile(m_tmp.toString());
        // StopWebcache runs in this JVM, so it writes to the logger that was just opened on m_tmp.
        StopWebcache.main(new String[] {HOME, "9.0.2.0.0"});
        new FileLogger().closeFile();
        assertTrue(log(m_tmp).contains("webcachectl stopall"), log(m_tmp));
    }
}
