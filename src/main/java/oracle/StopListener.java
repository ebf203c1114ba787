/*
 * Stops a listener by running the home's bin/lsnrctl with the argument stop through a
 * SpawnProcess, with ORACLE_HOME set for the run. stopListener logs any failure and rethrows it.
 */
package oracle;

import java.io.File;
import java.util.TreeMap;

public class StopListener
{
    // our own private logging mechanism
    private static FileLogger m_logger = new FileLogger();

    // we have a spawn process that we use for running commands
    SpawnProcess m_sp = new SpawnProcess();
  
    /**
     * Timeout is in milliseconds; zero waits until the command ends, while expiry destroys the
     * process and throws.
     */
    private int lsnrctlStop(String oracleHome, long timeout)
                                                        throws Exception
    {
        String[] cmdLineArgs = new String[2];

        String[] msgArgs = {oracleHome};
        m_logger.log(RBMgr.getString("LSNRCTL_STOP", msgArgs));

        // For example, "/u01/home" gives "/u01/home/bin/lsnrctl" on Unix.
        String exec_cmd = oracleHome + File.separatorChar + "bin" +
                             File.separatorChar + "lsnrctl";

        // build the command
        cmdLineArgs[0] = exec_cmd;
        cmdLineArgs[1] = "stop";

        TreeMap env = new TreeMap();
        env.put("ORACLE_HOME", oracleHome);

        // Returns the command's exit status.
        return m_sp.execute_env(cmdLineArgs, timeout, env);
    }
    
  public int stopListener(String oracleHome, long timeout) throws Exception
  {
      try {
          return lsnrctlStop(oracleHome, timeout);
      } catch (Exception e) {
          m_logger.log(RBMgr.getString("STOP_LISTENER_EXCEPTION"), e);
          throw e;
      }
  }

}
