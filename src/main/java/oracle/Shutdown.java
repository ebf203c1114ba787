/*
 * Carries out a shutdown sequence as an OiilQuery. performQuery reads named string inputs from the
 * vector through retItem, points the shared log at logdir when one is given, and logs every input.
 * It then stops the OPMN processes and, depending on the version prefix and the y flags, Webcache,
 * OID and the database listener, each through its own Stop class. Exceptions from these steps end
 * the sequence early but are logged rather than thrown, after which the log file is closed and a
 * Boolean is returned.
 */
package oracle;

import java.util.Date;
import java.util.Vector;

import oracle.sysman.oii.oiil.OiilActionInputElement;
import oracle.sysman.oii.oiil.OiilQuery;
import oracle.sysman.oii.oiil.OiilQueryException;
import oracle.sysman.oii.oiix.OiixVectorOps;

public class Shutdown implements OiilQuery
{

    /**
     * FileLogger's writer is static, so setFile here also redirects output from every other
     * FileLogger instance.
     */
    FileLogger m_logger = new FileLogger();

    public Object performQuery(Vector inputs) throws OiilQueryException
    {
        // Nothing below changes this value, so the result is true whether or not a stop step
        // throws.
        boolean returnValue = true; // assume things worked

        // Obtain the user inputs.

        boolean b_oidshut = false;
        boolean b_dblistenshut = false;

        StopOpmn stopOpmn = new StopOpmn();
        StopWebcache stopWebcache = new StopWebcache();
        StopOID stopOID = null;
        StopListener stopListener = new StopListener();

        // To trace flow within program for debugging purposes
        String logdir = (String) retItem(inputs, "logdir");
        String oidshut = (String) retItem(inputs, "oidshut");
        String dblistenshut = (String) retItem(inputs, "dblistenshut");

        String oracleHome = (String) retItem(inputs, "OracleHome");
        String oracleHomeVer = (String) retItem(inputs, "OracleHomeVer");
        String host = (String) retItem(inputs, "DBHost");
        String port = (String) retItem(inputs, "DBPort");
        String dbservice = (String) retItem(inputs, "DBService");
        String dbuser = (String) retItem(inputs, "DBUser");
        String dbpwd = (String) retItem(inputs, "DBPwd");

        // Set the log directory and print out the preliminary messages
        //
        if (logdir != null)
            m_logger.setFile(logdir);

        // Logging starts only after setFile, so the header and inputs go into the file when logdir
        // was given, and to standard output otherwise.
        m_logger.log(new Date().toString());
        m_logger.log(RBMgr.getString("SHUTDOWN_QUERY") + "Entering");
        m_logger.log("Input parameters:");
        m_logger.log("logdir=" + logdir);
        m_logger.log("oidshut=" + oidshut);
        m_logger.log("dblistenshut=" + dblistenshut);
        m_logger.log("oracleHome=" + oracleHome);
        m_logger.log("oracleHomeVer=" + oracleHomeVer);
        m_logger.log("host=" + host);
        m_logger.log("port=" + port);
        m_logger.log("dbservice=" + dbservice);
        m_logger.log("dbuser=" + dbuser);
        // The password is masked in the log, unlike every other input.
        m_logger.log("dbpwd=******");

        // Only the first character is checked, so yes or y turns the step on and any other text
        // leaves it off.
        if (oidshut.charAt(0) == 'y')
            b_oidshut = true;
        if (dblistenshut.charAt(0) == 'y')
            b_dblistenshut = true;

        // The steps run in a fixed order: OPMN, then Webcache, OID and the listener. The first
        // exception skips all remaining steps.
        try
        {
            m_logger.log("");
            m_logger.log(RBMgr.getString("SHUTDOWN_QUERY") + "stop OPMN processes");
            stopOpmn.stopOPMNProcesses(oracleHome, oracleHomeVer, 0);

            // Webcache is stopped only for homes whose version starts with 9.0.2, such as
            // 9.0.2.0.0.
            if (oracleHomeVer.startsWith("9.0.2"))
            {
                m_logger.log("");
                m_logger.log(RBMgr.getString("SHUTDOWN_QUERY") + "stop Webcache");
                stopWebcache.stopWebcache(oracleHome, oracleHomeVer, 0);
            }

            // OID needs both the oidshut flag and a 9.0.2 home, and only here is StopOID created,
            // with the database connection inputs.
            if ((b_oidshut) && (oracleHomeVer.startsWith("9.0.2")))
            {
                m_logger.log("");
                m_logger.log(RBMgr.getString("SHUTDOWN_QUERY") + "stop OID");
                stopOID = new StopOID(oracleHome, host, port, dbservice, dbuser, dbpwd);
                stopOID.stopOIDProcs(0);
            }

            if (b_dblistenshut)
            {
                m_logger.log("");
                m_logger.log(RBMgr.getString("SHUTDOWN_QUERY") + "stop DB listener");
                stopListener.stopListener(oracleHome, 0);
            }
        } catch (Exception ex)
        {
            m_logger.log(RBMgr.getString("SHUTDOWN_QUERY") + RBMgr.getString("EXIT_EXCEPTION") + ex.getMessage());
        }

        // Log some final messages and close the log file
        m_logger.log("");
        m_logger.log(RBMgr.getString("SHUTDOWN_QUERY") + RBMgr.getString("EXIT_RESULT") + returnValue);
        m_logger.log("");

        // Closes the log file only if setFile opened one; when logging went to standard output,
        // that stream is left open.
        m_logger.closeFile();

        return (new Boolean(returnValue));
    }

    /**
     * Finds the element for param and returns its object, or null when vectIndexOf reports -1;
     * callers cast the result to String.
     */
    Object retItem(Vector inputs, String param)
    {
        int pos = OiixVectorOps.vectIndexOf(inputs, param);
        if (pos == -1)
        {
            return null;
        } else
        {
            OiilActionInputElement aie = (OiilActionInputElement) inputs.elementAt(pos);
            return aie.getObject();
        }
    }

    /**
     * Example run that builds the named inputs performQuery reads and prints the Boolean it
     * returns.
     */
    public static void main(String args[])
    {
        try
        {
            Shutdown query = new Shutdown();
            Vector v = new Vector();

            v.addElement(new OiilActionInputElement("logdir", "D:\\ias90201\\config"));
            v.addElement(new OiilActionInputElement("oidshut", "yes"));
            v.addElement(new OiilActionInputElement("dblistenshut", "yes"));

            v.addElement(new OiilActionInputElement("OracleHome", "D:\\ias90201"));
            v.addElement(new OiilActionInputElement("OracleHomeVer", "9.0.2.0.0"));
            v.addElement(new OiilActionInputElement("DBHost", "dbhost.example"));
            v.addElement(new OiilActionInputElement("DBPort", "1521"));
            v.addElement(new OiilActionInputElement("DBService", "iasdb.dbhost.example"));
            v.addElement(new OiilActionInputElement("DBUser", "sys"));
            v.addElement(new OiilActionInputElement("DBPwd", "<DB_PASSWORD>"));

            System.out.println("Return value from Query: " + query.performQuery(v));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
