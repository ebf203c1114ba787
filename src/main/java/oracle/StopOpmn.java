package oracle;

import java.io.File;

/**
 * StopOpmn handles the issues with trying to stop opmn.  It's different
 * between versions.
 */
public class StopOpmn
{
  // our own private logging mechanism
  private static FileLogger m_logger = new FileLogger();

  // we have a spawn process that we use for running commands
  SpawnProcess m_sp;

  // set if we're canceled for another shutdown process
  boolean m_cancel = false;

  public StopOpmn()
  {
    // initialize the spawnProcess
    m_sp = new SpawnProcess();
  }

  /**
   * opmnPing is used to ping OPMN, to see if it's alive
   * @return 0 if it's up, non-zero otherwise
   */
  private int opmnPing(String oracleHome) throws Exception
  {
    String[] cmdLineArgs = new String[2];

    String[] msgArgs = {oracleHome};
    m_logger.log(RBMgr.getString("OPMNCTL_PING", msgArgs));

    // The path is <oracleHome>/opmn/bin/opmnctl, not <oracleHome>/bin as for the other tools.
    String exec_cmd = oracleHome + File.separatorChar + "opmn" +
                          File.separatorChar + "bin" +
                          File.separatorChar + "opmnctl";

    // build the command
    cmdLineArgs[0] = exec_cmd;
    cmdLineArgs[1] = "ping";

    // Ping has no time limit. Only cancel() from another thread can end a hung ping.
    return m_sp.execute(cmdLineArgs, 0);
  }

  private int opmnStopall(String oracleHome, long timeout)
                                                          throws Exception
  {
    String[] cmdLineArgs = new String[2];

    String[] msgArgs = {oracleHome};
    m_logger.log(RBMgr.getString("OPMNCTL_STOPALL", msgArgs));

    String exec_cmd = oracleHome + File.separatorChar + "opmn" +
                          File.separatorChar + "bin" +
                          File.separatorChar + "opmnctl";

    // build the command
    cmdLineArgs[0] = exec_cmd;
    cmdLineArgs[1] = "stopall";

    return m_sp.execute(cmdLineArgs, timeout);
  }

  /**
   * This method will do whatever it needs to do to shutdown OPMN.
   * @param oracleHome is what we have to act on
   * @param oracleHomeVer is the version of the oracle home to act on
   * @param timeout is the time we wait for completion before killing
   */
  public boolean stopOPMNProcesses(String oracleHome,
                                   String oracleHomeVer,
                                   long timeout) throws Exception
  {
    boolean pingOpmnSuccess = true;
    int returnValue = 1;

    // oracleHomeVer must not be null. For 9.0.2 and 9.0.3 the ping and the cancel check are
    // skipped, and stopall always runs.
    if ((oracleHomeVer.startsWith("9.0.2")) ||
        (oracleHomeVer.startsWith("9.0.3"))) {
      // these versions are not pinged
    } else {
      try {
        returnValue = opmnPing(oracleHome);
        if (returnValue != 0) {
          pingOpmnSuccess = false;
        }
      } catch (Exception e) {
        pingOpmnSuccess = false;
      }

      if (m_cancel) {
        // another cleanup tool canceled us
        return false;
      }
    }

    // A failed or non-zero ping skips stopall, yet the method still returns true. Only a cancel
    // returns false.
    if (pingOpmnSuccess) {
      try {
        // The exit status of stopall is ignored. Only an exception, such as a timeout, is
        // reported.
        opmnStopall(oracleHome, timeout);
      } catch (Exception e) {
        m_logger.log(RBMgr.getString("STOP_OPMN_EXCEPTION"), e);
        throw e;
      }
    }

    return true;
  }


  /**
   * This method will cancel the spawned process, and set the
   * m_cancel flag so it'll stop working.  The flag is only checked
   * after the ping step has finished.
   */
  public void cancel() {
    // set to true, and assume that the steps will check for it
    m_cancel = true;
    // Kills whatever m_sp is running. If nothing is running, m_sp.cancel() returns false and only
    // the flag takes effect.
    m_sp.cancel();
  }
}
