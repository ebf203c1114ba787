/*
 * Checks that SpawnProcess.execute passes back the exit status, keeps going while the child floods
 * its error pipe, and kills a child that outruns its time limit. runMain starts a class's main in
 * a separate JVM so environment changes made there cannot reach this test process; ShutdownTest
 * also uses it.
 */
package oracle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpawnProcessTest
{
    @TempDir
    Path m_tmp;

    /** Runs a class's main in a new JVM in dir; returns what it printed. */
    static String runMain(Path dir, String... classAndArgs) throws Exception
    {
        // Three extra slots hold java, -cp and the class path. For example, a class plus three
        // arguments gives seven elements.
        String[] cmd = new String[classAndArgs.length + 3];
        cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        System.arraycopy(classAndArgs, 0, cmd, 3, classAndArgs.length);
        // Standard error is merged into standard output so a single read drains both. Reading
        // everything before waitFor keeps the child from blocking on a full pipe.
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return out;
    }

    @Test
    void returnsTheExitStatus() throws Exception
    {
        assertEquals(3, new SpawnProcess().execute(new String[] {"sh", "-c", "exit 3"}, 0));
    }

    @Test
    void aFullErrorPipeDoesNotHangTheProcess() throws Exception
    {
        new FileLogger().setFile(m_tmp.toString());
        // 100000 bytes go to standard error, more than a pipe buffer holds. Unless execute drains
        // standard error, the child blocks before echo done and never exits with 0.
        assertEquals(0, new SpawnProcess().execute(
                new String[] {"sh", "-c", "head -c 100000 /dev/zero | tr '\\0' x >&2; echo done"}, 10000));
        new FileLogger().closeFile();
    }

    @Test
    void mainSeesItsVariableInTheFirstRunOnly() throws Exception
    {
        // The test expects main to run the command twice. TESTVALUE should appear before "Spawn
        // again", and the variable should be empty after it.
        String out = runMain(m_tmp, "oracle.SpawnProcess", "sh", "-c", "echo \"[$SHUTDOWNPROCESSTEST]\"");
        int again = out.indexOf("Spawn again");
        assertTrue(out.substring(0, again).contains("[TESTVALUE]"), out);
        assertTrue(out.substring(again).contains("[]"), out);
    }

    @Test
    void timeoutDestroysTheProgramAndThrows() throws Exception
    {
        Path marker = m_tmp.resolve("marker");
        Exception e = assertThrows(Exception.class, () -> new SpawnProcess().execute(
                new String[] {"sh", "-c", "sleep 1; touch " + marker}, 200));
        // The timeout text may sit on the exception or on its cause, so both messages are
        // searched.
        String messages = e.getMessage() + " " + (e.getCause() == null ? "" : e.getCause().getMessage());
        assertTrue(messages.contains("Spawned process timed out"), messages);
        // The wait outlasts the one-second sleep. A missing marker shows the child was killed
        // rather than just left running.
        Thread.sleep(1500);
        assertFalse(Files.exists(marker));
    }
}
