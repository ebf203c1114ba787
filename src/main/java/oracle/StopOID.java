package oracle;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * StopOID stops the OID daemon processes using commands.
 */
public class StopOID
{
    // our own private logging mechanism
    private static FileLogger m_logger = new FileLogger();

    // Oracle home location file
    private String m_oracleHome = null;
    
    // Fields to connect to database
    private String m_dbHost;
    private String m_dbPort;
    private String m_dbService;
    private String m_dbUser;
    private String m_dbPwd;
    
    // we have a spawn process that we use for running commands
    private SpawnProcess m_sp = null;
    
    // Need class to query OID instance information 
    private CheckOIDInstance m_oidInfo = null;
    
    // SID
    private String m_SID = null;
    
    /**
     * Constructor.
     * @param oracleHome - location of oracle home under test
     * @param dbHost     - database host
     * @param dbPort     - database port
     * @param dbService  - database service
     * @param dbUser     - database user name 
     * @param dbPwd      - database Password
     */
    public StopOID(String oracleHome, 
                   String dbHost, 
                   String dbPort, 
                   String dbService, 
                   String dbUser,
                   String dbPwd)
    {
        m_oracleHome = oracleHome;
        m_dbHost = dbHost;
        m_dbPort = dbPort;
        m_dbService = dbService;
        m_dbUser = dbUser;
        m_dbPwd = dbPwd;
        
        // Only builds the query helper. No connection is opened until stopOIDProcs.
        m_oidInfo = new CheckOIDInstance(m_dbHost, 
                                       m_dbPort, 
                                       m_dbService,
                                       m_dbUser, 
                                       m_dbPwd);
        m_sp = new SpawnProcess();
    }
    
    /**
     * Method used to open database connection
     */
    private boolean openOIDInfo()
    {
        return (m_oidInfo.openConnection());
    }  
    
    /**
     * Method used to close database connection.
     */
    private void closeOIDInfo()
    {
        // Called from the finally in stopOIDProcs, so it also runs when a stop step throws.
        m_oidInfo.closeConnection();
    }
    
    /**
     * oidctl stop command: Stop the OID instance
     */
    private int oidctlStop(String oracleHome, 
                        String SID, 
                        String serverid, 
                        String inst,
                        long timeout) throws Exception
    {
        String[] cmdLineArgs = new String[4];
        
        String[] msgArgs = {oracleHome};
        m_logger.log(RBMgr.getString("OIDCTL_STOP", msgArgs));
        
        // build command
        String exec_cmd = oracleHome + File.separatorChar + "bin" +
                             File.separatorChar + "oidctl"; 
        // Command form: <oracleHome>/bin/oidctl server=oidldapd inst=1 stop, with ORACLE_HOME and
        // ORACLE_SID set.
        cmdLineArgs[0] = exec_cmd;
        cmdLineArgs[1] = "server=" + serverid;
        cmdLineArgs[2] = "inst=" + inst;
        cmdLineArgs[3] = "stop";

        TreeMap env = new TreeMap();
        env.put("ORACLE_HOME", oracleHome);
        env.put("ORACLE_SID", SID);
        
        return (m_sp.execute_env(cmdLineArgs, timeout, env));
    }
    
    /**
     * oidmon stop command: Stop the OID monitor
     */
    private int oidmonStop(String oracleHome, 
                        String SID, 
                        long timeout) throws Exception
    {
        String[] cmdLineArgs = new String[2];
        String[] msgArgs = {oracleHome};
        m_logger.log(RBMgr.getString("OIDMON_STOP", msgArgs));
                
        // build command
        String exec_cmd = oracleHome + File.separatorChar + "bin" +
                             File.separatorChar + "oidmon";
        cmdLineArgs[0] = exec_cmd;
        cmdLineArgs[1] = "stop";

        TreeMap env = new TreeMap();
        env.put("ORACLE_HOME", oracleHome);
        env.put("ORACLE_SID", SID);
        
        return (m_sp.execute_env(cmdLineArgs, timeout, env));
    }
    
    /**
     * Method used to stop instances of a serverid  
     */
    private int stopByServerid(Integer serveridInt, String serverid,
                                        MultiValueMap oidInstInfo)
                                                              throws Exception
    {
        int retResult = 0;

        // A null list means this server id has no instances, and the method returns 0 without
        // running oidctl.
        try 
        {               
            // Check if there are any instances for this SERVERID
            ArrayList instList  = oidInstInfo.getArrayList(serveridInt);
            
            // Found instanceids of type serveridInt, so try shutdown.
            if(instList != null)
            {
                for(int i = 0; i < instList.size(); i++)
                {
                     Integer instanceidInt = (Integer)instList.get(i);
                     m_logger.log("");
                     // Timeout 0: oidctl runs with no time limit, and the database poll below
                     // decides success.
                     retResult = oidctlStop(m_oracleHome, 
                                             m_SID, 
                                             serverid,
                                             instanceidInt.toString(), 
                                             0);
                    // Only -1 aborts. Any other exit status, including a failing one, still goes
                    // on to poll the database.
                    if(retResult == -1)
                        throw new FlowException();
                    else 
                    {    
                       // Waiting for instance to go down 
                       boolean instanceGone = false;
                       // Polls up to 10 times, 20 seconds apart, so it waits at most 200 seconds
                       // per instance before giving up.
                       for (int j = 0; j < 10; j++) 
                       {
                           // The logged 20 must match the 20000 ms sleep below.
                           String [] msgArgs = {"20"};
                           m_logger.log(RBMgr.getString("OID_SLEEP", msgArgs)); 
                           Thread.sleep(20000);
                           // Check whether the instance is still found
                           if(!m_oidInfo.findByServeridInstance(serveridInt,
                                                                instanceidInt))
                           {
                               instanceGone = true;  
                               m_logger.log(RBMgr.getString("OID_INST_STOPPED")); 
                               break;
                           }
                       }
                       if(!instanceGone)
                       {
                            m_logger.log(RBMgr.getString("MORE_OID_INST")); 
                            throw new FlowException();
                       }
                    }
                }
            }
        }
        catch (FlowException fx) 
        {
            // FlowException is this method's failure signal and becomes -1. Other exceptions,
            // including an interrupted sleep, are logged and rethrown.
            retResult = -1;    
        }     
        catch (Exception e) 
        {
            m_logger.log(RBMgr.getString("STOP_OIDINST_EXCEPTION"), e);
            throw e;                    
        }
        
        return retResult;
    }
    
    /**
     *   Stop the oid processes using the following
     *   steps
     *                                                                             
     *   1) Get all OID instances for SERVERID 7, 3 and 2.
     *   2) If any instance is running, stop it using oidctl.
     *   3) After 20 seconds recheck from the database whether instance is running or not
     *   4) If yes repeat step 3 up to 10 times. If instance is still running, shutdown failed.
     *   5) Call oidmon stop.
     */
    public int stopOIDProcs(long timeout) throws Exception
    {
        MultiValueMap oidInstInfo = null;
        // Stays -1 unless every step runs. In that case it ends up holding the exit status of
        // oidmon.
        int retResult = -1;
        Integer serveridInt;
        String  serverid;

        // Open connection to the database.
        if(!openOIDInfo())
        {
            // Without a connection nothing is stopped, not even oidmon, and closeOIDInfo is not
            // called.
            m_logger.log(RBMgr.getString("OIDCTL_INFO_NODBCONNECT"));
            return (retResult);
        }

        try 
        {   
            m_oidInfo.querySID();
            oidInstInfo = m_oidInfo.queryOIDInstance();

            // With no instance information, retResult stays -1 and oidmon is not stopped.
            if(oidInstInfo != null)
            {    
                // get the SID   
                m_SID = m_oidInfo.querySID();
                if(m_SID == null)
                {
                    m_logger.log(RBMgr.getString("OIDCTL_INFO_NOSID"));
                    retResult = -1; 
                    throw new FlowException();
                }

                // Stop all instances of type odisrv.
                serveridInt = new Integer(7);
                // Order is odisrv (7), oidrepld (3), oidldapd (2), then oidmon. A -1 from any step
                // skips every later one, oidmon included.
                serverid = "odisrv";   
                retResult = stopByServerid(serveridInt, serverid, oidInstInfo);
                if(retResult == -1)
                    throw new FlowException();

                // Stop all instances of type oidrepld.
                serveridInt = new Integer(3);
                serverid = "oidrepld";
                retResult = stopByServerid(serveridInt, serverid, oidInstInfo);
                if(retResult == -1)
                    throw new FlowException();

                // Stop all instances of type oidldapd.
                serveridInt = new Integer(2);
                serverid = "oidldapd";
                retResult = stopByServerid(serveridInt, serverid, oidInstInfo);
                if(retResult == -1)
                    throw new FlowException();

                // Stop oidmon.
                retResult = stopOIDMon(0);                
             }
        }
        catch (FlowException fx) 
        {
        }     
        catch (Exception e) 
        {
            // The FlowException above is swallowed so that retResult carries -1 out. Anything else
            // is logged and rethrown.
            m_logger.log(RBMgr.getString("STOP_OIDINST_EXCEPTION"), e);
            throw e;                    
        }
        finally
        {
            // close OID info connection 
            closeOIDInfo();
        }
               
        // return exit status
        return (retResult);
    }

    /**
     * This method stops oidmon.
     * @param timeout is the time we wait for completion before killing
     */
    public int stopOIDMon(long timeout) throws Exception
    {
        // m_SID is set only by stopOIDProcs, so calling this first passes a null ORACLE_SID.
        // Failures are logged and rethrown.
        try {
                 //  call oidmon stop.
            return oidmonStop(m_oracleHome, m_SID, timeout); 
        } catch (Exception e) 
        {
            m_logger.log(RBMgr.getString("STOP_OIDMON_EXCEPTION"), e);
            throw e;            
        }
    }
}
