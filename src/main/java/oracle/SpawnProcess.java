package oracle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.TreeMap;

import oracle.sysman.oii.oiip.oiipg.OiipgEnvironment;

/**
 * SpawnProcess runs a command as an
 * external process and handles the output and status of the command.
 */
public class SpawnProcess
{
    // our own private logging mechanism
    private static FileLogger m_logger = new FileLogger();

    // the exit status from the spawned process
    private int m_spawnProcessStatus = -1;

    // process and the thread running the process
    SpawnProcessInternal m_thread = null;

  /**
   * This method will execute the command given by the list of
   * strings.
   * @param cmdLineArgs the list of strings containing the command
   * @param timeout the amount of time to wait for the command to finish.
   */
  public int execute(String[] cmdLineArgs, long timeout) throws Exception 
  {
      // Slot 0 carries the timeout, the index or the exit status. Slot 1 is filled only by the
      // argument loop, so it still holds the last argument when the exit status is logged.
      String[] msgArgs = new String[2];
      String msg = null;

      if (timeout > 0) {
          // Milliseconds become whole seconds, truncated: 90000 logs 90 and 1500 logs 1. A timeout
          // of 0 or below is logged as having no limit.
          msgArgs[0] = Long.toString(timeout/1000); // convert to seconds
          msg = RBMgr.getString("SPAWN_PROCESS", msgArgs);
          // write the timeout value to the file
          m_logger.log(msg);
      }
      else {
          // write out that there's no timeout to the file
          m_logger.log(RBMgr.getString("SPAWN_PROCESS_NOTIMEOUT"));
      }

      //  print out the arguments
      for (int i = 0; i < cmdLineArgs.length; i++)
      {
          msgArgs[0] = Integer.toString(i);
          msgArgs[1] = cmdLineArgs[i];
          msg = RBMgr.getString("SPAWN_PROCESS_ARGS", msgArgs);
          m_logger.log(msg);
      }
      
      try {
          // spawn off the process, and the parent waits there
          // until the timeout occurs or we finish
          m_thread = new SpawnProcessInternal(this, cmdLineArgs, null);
          // Daemon, so a worker still blocked on a hung process cannot keep the JVM from exiting
          // after a timeout.
          m_thread.setDaemon(true);
          m_thread.start();
          
          // join(0) waits with no limit, which matches the no-timeout message. A negative timeout
          // makes join throw IllegalArgumentException, which the generic catch below turns into
          // SPAWN_PROCESS_EXCEPTION.
          m_thread.join(timeout);
          // if we're here, either we've timed out, or it's done
          if (m_thread.isAlive()) {
              // we're still alive! We've timed out
              cancel(); // this will destroy the process
              m_logger.log(RBMgr.getString("SPAWNED_PROCESS_TIMEDOUT"));
              // This is thrown inside the try, so the generic catch below wraps it again. Callers
              // see SPAWN_PROCESS_EXCEPTION with the timeout exception as its cause.
              throw new Exception(RBMgr.getString("SPAWNED_PROCESS_TIMEDOUT"));
          }
      } catch (InterruptedException ie) {
          // An interrupt of the waiting thread is reported as a timeout. Because it is thrown from
          // a catch block, it is not wrapped again.
          cancel(); // get rid of the process
          m_logger.log(RBMgr.getString("SPAWNED_PROCESS_TIMEDOUT"));
          throw new Exception(RBMgr.getString("SPAWNED_PROCESS_TIMEDOUT"));
      } catch (Exception e) {
          // log the exception
          m_logger.log(RBMgr.getString("SPAWN_PROCESS_EXCEPTION"), e);
          throw new Exception(RBMgr.getString("SPAWN_PROCESS_EXCEPTION"), e);
      } finally {
          // Cleared only after any cancel() above has used it. From here until the next call,
          // cancel() returns false.
          m_thread = null;
      }
      
      // join() having returned puts this read after the worker's write. If the worker failed
      // before recording an exit value, this is the value left by an earlier call on this object,
      // or -1 on the first call.
      msgArgs[0] =  Integer.toString(m_spawnProcessStatus);
      msg = RBMgr.getString("SPAWNED_PROCESS_EXIT_STATUS", msgArgs);
      m_logger.log(msg);
      return m_spawnProcessStatus;
  }
  
  
  /**
   * This method will execute the command given by the list of
   * strings with environmental variables set.
   * @param cmdLineArgs the list of strings containing the command
   * @param timeout the amount of time to wait for the command to finish.
   * @param env the environment variables to set while the command runs
   */
  public int execute_env(String[] cmdLineArgs, long timeout, TreeMap env) 
                                                           throws Exception 
  {
      String[] msgArgs = new String[2];
      String msg = null;

      if (timeout > 0) {
          msgArgs[0] = Long.toString(timeout/1000); // convert to seconds
          msg = RBMgr.getString("SPAWN_PROCESS", msgArgs);
          // write the timeout value to the file
          m_logger.log(msg);
      }
      else {
          // write out that there's no timeout to the file
          m_logger.log(RBMgr.getString("SPAWN_PROCESS_NOTIMEOUT"));
      }

      //  print out the arguments
      for (int i = 0; i < cmdLineArgs.length; i++)
      {
          msgArgs[0] = Integer.toString(i);
          msgArgs[1] = cmdLineArgs[i];
          msg = RBMgr.getString("SPAWN_PROCESS_ARGS", msgArgs);
          m_logger.log(msg);
      }
      
      try {
          // spawn off the process, and the parent waits there
          // until the timeout occurs or we finish
          m_thread = new SpawnProcessInternal(this, cmdLineArgs, env);
          m_thread.setDaemon(true);
          m_thread.start();
          
          m_thread.join(timeout);
          // if we're here, either we've timed out, or it's done
          if (m_thread.isAlive()) {
              // we're still alive! We've timed out
              cancel(); // this will destroy the process
              m_logger.log(RBMgr.getString("SPAWNED_PROCESS_TIMEDOUT"));
              throw new Exception(RBMgr.getString("SPAWNED_PROCESS_TIMEDOUT"));
          }
      } catch (InterruptedException ie) {
          cancel(); // get rid of the process
          m_logger.log(RBMgr.getString("SPAWNED_PROCESS_TIMEDOUT"));
          throw new Exception(RBMgr.getString("SPAWNED_PROCESS_TIMEDOUT"));
      } catch (Exception e) {
          // log the exception
          m_logger.log(RBMgr.getString("SPAWN_PROCESS_EXCEPTION"), e);
          throw new Exception(RBMgr.getString("SPAWN_PROCESS_EXCEPTION"), e);
      } finally {
          m_thread = null;
      }
      
      msgArgs[0] =  Integer.toString(m_spawnProcessStatus);
      msg = RBMgr.getString("SPAWNED_PROCESS_EXIT_STATUS", msgArgs);
      m_logger.log(msg);
      return m_spawnProcessStatus;
  }
  
  
  /**
   * This method will cancel the internal thread, causing the process
   * to be destroyed.
   */
  public boolean cancel() {
      // m_thread is set only while execute or execute_env runs. False means no call is in progress
      // or the process has not started yet.
      if (m_thread == null) {
          return false;
      } else {
          return m_thread.destroyProcess();
      }
  }
  

  /**
   * SpawnProcessInternal is used as a thread to run the spawn,
   * so that the caller can wait on it with a timeout.
   * <br>
   * Objects of this class are used to run the process
   * and log the output, and store the status in the parent
   * (SpawnProcess) class.
   *<br>
   * @see SpawnProcess
   */
  static class SpawnProcessInternal extends Thread
  {
      final SpawnProcess spawnProcess;
      private String[] m_cmdLineArgs;
      private Process m_process;
      private boolean m_destroyed;
      private String m_oracleHome;
      private TreeMap m_env;

      public SpawnProcessInternal(SpawnProcess spawnProcess, 
                                  String[] cmdLineArgs, TreeMap env) 
      {
          this.spawnProcess = spawnProcess;
          m_process = null;
          m_destroyed = false;
          m_oracleHome = null;
          
          m_cmdLineArgs = cmdLineArgs;
          m_env = env;
      }    
      
      /**
       * Runs the process
       */
      public void run() 
      {
          // open a channel to read input and call the process 
          BufferedReader p_in = null;
          // Holds the earlier value of every key in m_env, so each exit path can put it back.
          TreeMap saveEnv = new TreeMap();
          try {
              
              if ((m_env != null) && !m_env.isEmpty()) {
                  m_logger.log(RBMgr.getString("ENV"));

                  Iterator i = m_env.keySet().iterator();
                  while (i.hasNext()) {
                      String key = (String) i.next();
                      // Keys and values must be Strings. Any other type fails the cast and lands
                      // in the generic catch, which still restores what was saved so far.
                      String value = (String) m_env.get(key);
                      // save the old value to reset it later
                      String saveValue = OiipgEnvironment.getEnv(key);
                      // An unset variable is saved as an empty string, so the restore sets it to
                      // empty rather than removing it.
                      if (saveValue == null) {
                          saveValue = "";
                      }
                      saveEnv.put(key, saveValue);
                      m_logger.log("Save existing variable: " + key + "=" +
                                                            saveValue);
                      m_logger.log(key + "=" + value);
                      
                      // actually set the new value
                      OiipgEnvironment.setEnv(key, value);
                  }
              }
              
              // standard error comes in the output, so a full error pipe can't block the process
              m_process = new ProcessBuilder(m_cmdLineArgs).redirectErrorStream(true).start();

              String line;
              p_in = new BufferedReader(
                         new InputStreamReader(m_process.getInputStream()));
              
              // Reads until the process closes its output. If destroyProcess() kills the process,
              // this ends with end of stream or an IOException.
              while ((line = p_in.readLine()) != null)
              {
                  m_logger.log(line);  
              }
              p_in.close();
              
              // Thread.interrupted() also clears the flag. Skipping waitFor leaves exitValue() to
              // throw IllegalThreadStateException if the process is still running, and the generic
              // catch logs that.
              if (!Thread.interrupted()) 
              {
                  // If I was not interrupted, then wait until the process exits
                  m_process.waitFor();

              } // endif interrupted 

              // Reached only on a normal run. On any exception the parent's status keeps its
              // earlier value.
              spawnProcess.m_spawnProcessStatus = m_process.exitValue();
              
              if (!saveEnv.isEmpty()) {
                  m_logger.log("Restore saved " + RBMgr.getString("ENV"));
                  Iterator i = saveEnv.keySet().iterator();
                  while (i.hasNext()) {
                      String key = (String) i.next();
                      String value = (String) saveEnv.get(key);
                      m_logger.log(key + "=" + value);
                      OiipgEnvironment.setEnv(key, value);
                  }
              }
              
          } catch (IOException e) {
              // An IOException from starting or reading ends the run with no log entry and no
              // status. The close and restore here are best effort.
              try {
                  // problems while closing are ignored
                  if (p_in != null) {
                      p_in.close();
                  }
                  if (!saveEnv.isEmpty()) {
                      m_logger.log("Restore saved " + RBMgr.getString("ENV"));
                      Iterator i = saveEnv.keySet().iterator();
                      while (i.hasNext()) {
                          String key = (String) i.next();
                          String value = (String) saveEnv.get(key);
                          m_logger.log(key + "=" + value);
                          OiipgEnvironment.setEnv(key, value);
                      }
                  }
                  
              } catch (Exception ioe) {
              }
          } catch (Exception e) {
              // Any other failure, such as a bad cast or exitValue on a running process, still
              // restores the environment before logging.
              if (!saveEnv.isEmpty()) {
                  m_logger.log("Restore saved " + RBMgr.getString("ENV"));
                  Iterator i = saveEnv.keySet().iterator();
                  while (i.hasNext()) {
                      String key = (String) i.next();
                      String value = (String) saveEnv.get(key);
                      m_logger.log(key + "=" + value);
                      OiipgEnvironment.setEnv(key, value);
                  }
              }
              m_logger.log(RBMgr.getString("SPAWNED_PROCESS_EXCEPTION"), e);              
          }
      }
      
      /**
       * This method will destroy the spawned process.
       * @return true if destroy was successful.
       */
      public boolean destroyProcess() {
          // Null until run() has started the process, so a cancel that comes earlier returns false
          // and stops nothing.
          if (m_process == null) {
              return false;
          }
          
          // Repeated calls report success without signalling the process again.
          if (m_destroyed) { // only do the destroy once
              return true;
          }

          m_logger.log(RBMgr.getString("DESTROY_SPAWNED_PROCESS"));
          m_process.destroy();
          m_destroyed = true;
          m_logger.log(RBMgr.getString("DESTROYED_SPAWNED_PROCESS"));
          return true;
      }
  }

  /** 
   * MainTimeoutThread is only used when running SpawnProcess as main,
   * for debugging.<br>
   */
  static class MainTimeoutThread extends Thread
  {
      private SpawnProcess m_spawnProcess = null;
      private long m_timeout = 0;


      public MainTimeoutThread(SpawnProcess spawnProcess, long timeout) 
      {
          m_spawnProcess = spawnProcess;
          m_timeout = timeout;
      }    
      
      /**
       * Waits for the timeout, then cancels the spawned process
       */
      public void run()
      {
          try {
              // sleep until the time expires
              sleep(m_timeout);
              // cancel() returns false until a process has started, so this loop spins until there
              // is one to destroy.
              System.out.println("MainTimeoutThread calling SpawnProcess.cancel()");
              // FORCE IT DOWN
              while (!m_spawnProcess.cancel())
              {
              }
              System.out.println("MainTimeoutThread returned from SpawnProcess.cancel()");
          }
          catch (Exception e) {
          }
      }
  }

  /** Used to run SpawnProcess as standalone - for debugging.
      The arguments are the command to run.
*/
  public static void main(String args[])
  {
      String[] cmdLineArgs = new String[args.length];
      long timeout = 0;
      boolean actAsShell = false;

      for (int i = 0; i < args.length; i++)
      {
          cmdLineArgs[i] = args[i];
      }

      // At least one argument is needed: args[0] is read here, outside the try, so an empty
      // command line ends main with ArrayIndexOutOfBoundsException.
      if (cmdLineArgs[0].compareToIgnoreCase("sp.sh") == 0)
      {
          actAsShell = true;
          System.out.println("Spawn a shell to run this program");
          System.out.flush();
      }
      else
      {
          timeout /= 2; // only wait for part
          System.out.println("Directly running this program");
          System.out.flush();
      }
        
      try
      {
          SpawnProcess sp = new SpawnProcess();

          if (timeout > 0)
          {
              MainTimeoutThread tp = new MainTimeoutThread(sp, timeout);
              tp.start();
          }
          
          TreeMap env = new TreeMap();
          env.put("SHUTDOWNPROCESSTEST", "TESTVALUE");
          // The first run sets SHUTDOWNPROCESSTEST. The second run has no env, so its output shows
          // whether the variable was restored.
          sp.execute_env(cmdLineArgs, timeout, env);

          System.out.println("Spawn again to check env");
          sp.execute(cmdLineArgs, 0);
          
      }
      catch (Exception e)
      {
          e.printStackTrace();
      }

      if (timeout > 0)
      {
          // main thread sleeps forever until you hit control-C
          try
          {
              System.out.println("Sleep until control-C...");
              Thread.sleep(Long.MAX_VALUE);
          }
          catch (Exception e)
          {
          }
      }
  }
}
