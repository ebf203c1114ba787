/*
 * Writes log lines to one writer held in static state, so every FileLogger instance shares it.
 * setFile points that writer at a log file in the given directory, creating the directory if
 * needed, and closeFile closes the file again.
 */
package oracle;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public class FileLogger
{
    /**
     * Starts as a writer on standard output with autoflush, and stays that way when setFile fails.
     */
    private static PrintWriter out = new PrintWriter(System.out, true);

    private static boolean fileSet = false;

    public void setFile(String logdir)
    {
        try
        {
            // ensure logdir exists
            File logdirFile = new File(logdir);

            boolean dirAvail = logdirFile.exists();

            if (!dirAvail)
            {
                dirAvail = logdirFile.mkdirs();
            }

            if (dirAvail)
            {
                String logfile = logdir + File.separatorChar
                        + "shutdownprocesses.log";
                // Opened in append mode with autoflush, so repeated runs add to
                // shutdownprocesses.log and each println reaches the file straight away.
                out = new PrintWriter(new BufferedWriter(new FileWriter(logfile, true)), true);
                fileSet = true;
                System.out.println(RBMgr.getString("LOG_FILE") + logfile);
            }
        }
        catch (Exception e)
        {
        }
    }

    public void closeFile()
    {
        if (fileSet)
        {
            out.close();
            fileSet = false;
        }
    }

    public void log(String s)
    {
        out.println(s);
    }

    public void log(String s, Exception e)
    {
        out.println(s);
        e.printStackTrace(out);
    }
}
