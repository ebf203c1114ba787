package oracle;

import java.io.File;
import java.util.TreeMap;

/**
 * StopWebcache handles potential issues with stopping webcache.
 */
public class StopWebcache
{
    // our own private logging mechanism
    private static FileLogger m_logger = new FileLogger();

    // we have a spawn process that we use for running commands
    SpawnProcess m_sp = new SpawnProcess();
  
    private int webcacheStopall(String oracleHome, long timeout)
                                                        throws Exception
    {
        String[] cmdLineArgs = new String[2];

        String[] msgArgs = {oracleHome};
        m_logger.log(RBMgr.getString("WEBCACHE_STOP", msgArgs));

        // Runs <oracleHome>/bin/webcachectl stopall with ORACLE_HOME set to the same home.
        String exec_cmd = oracleHome + File.separatorChar + "bin" +
                             File.separatorChar + "webcachectl";

        // build the command
        cmdLineArgs[0] = exec_cmd;
        cmdLineArgs[1] = "stopall";

        TreeMap env = new TreeMap();
        env.put("ORACLE_HOME", oracleHome);

        return m_sp.execute_env(cmdLineArgs, timeout, env);
    }
    
  /**
   * This method will do whatever it needs to do to shutdown webcache.
   * @param oracleHome is what we have to act on
   * @param oracleHomeVer is the version of the oracle home to act on
   * @param timeout is the time we wait for completion before killing
   */
  public boolean stopWebcache(String oracleHome,
                              String oracleHomeVer,
                              long timeout) throws Exception
  {
      // The exit status of webcachectl is ignored, so this returns true whenever the command
      // finishes within the timeout. A timeout or start failure is logged and rethrown.
      try {
          webcacheStopall(oracleHome, timeout);
          return true;
      } catch (Exception e) {
          m_logger.log(RBMgr.getString("STOP_WEBCACHE_EXCEPTION"), e);
          throw e;
      }
  }


  public static void main(String args[])
  {
    String[] cmdLineArgs = new String[args.length];

    for (int i = 0; i < args.length; i++)
    {
      cmdLineArgs[i] = args[i];
    }

    try
    {
        StopWebcache st = new StopWebcache();
        // Expects the Oracle home and its version as the first two arguments, and timeout 0 waits
        // without limit. Missing arguments end in a printed ArrayIndexOutOfBoundsException.
        st.stopWebcache(cmdLineArgs[0], cmdLineArgs[1], 0);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    
  }
}
