/*
 * Holds the English message texts that a process-stopping and database-checking tool uses for its
 * log and status output, as a ListResourceBundle. The static getResBundle lazily loads the bundle
 * for the default locale and caches it in a static field, so callers look up texts by key. Some
 * texts carry {0} or {1} placeholders for MessageFormat.
 */
package oracle;

import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Each key maps to a String. Adding a message means adding a {key, text} pair to the table below.
 */
public class ThisResourceBundle extends ListResourceBundle
{
	// Message texts keyed by name. Some messages take parameters
	// using the {0} syntax, to be filled in with MessageFormat.

	static final Object[][] resources =
	{
		{"SHUTDOWN_QUERY", "Shutdown query: "},
		{"LOG_FILE", "Log file is "},
		{"EXIT_RESULT", "Exiting with result "},
		{"EXIT_EXCEPTION", "Exiting with exception "},
		{"SPAWN_PROCESS_NOTIMEOUT", "Spawning process with following arguments, please wait..."},
		{"SPAWN_PROCESS", "Spawning process with following arguments and will timeout in {0} seconds, please wait..."},
		{"SPAWN_PROCESS_ARGS", "args[{0}]={1}"},
		{"SPAWNED_PROCESS_TIMEDOUT", "Spawned process timed out"},
		{"SPAWN_PROCESS_EXCEPTION", "Spawn process exception"},
		{"SPAWNED_PROCESS_EXIT_STATUS", "Spawned process exited with status {0}"},
		{"SPAWNED_PROCESS_EXCEPTION", "Spawned process exception"},
		{"DESTROY_SPAWNED_PROCESS", "Destroying spawned process"},
		{"DESTROYED_SPAWNED_PROCESS", "Destroyed spawned process"},
		{"ENV", "Environment variables"},
		{"OPMNCTL_FAILED", "opmnctl command failed"},
		{"OPMNCTL_STOPALL", "Stopping OPMN and managed processes in Oracle home {0}"},
		{"OPMNCTL_PING", "Pinging OPMN in Oracle home {0}"},
		{"WEBCACHE_STOP", "Stopping Web Cache in Oracle home {0}"},
		{"OIDCTL_STOP", "Stop OID server in Oracle home {0}"},
		{"OIDMON_STOP", "Stop OID monitor in Oracle home {0}"},
		{"OID_SLEEP", "Sleep {0} seconds to wait for OID servers to shutdown"},
		{"LSNRCTL_STOP", "Stopping database listener in Oracle home {0}"},
		{"OIDCTL_INFO_NODBCONNECT", "Failed to connect to database to retrieve OID processes information"},
		{"OIDCTL_INFO_NOSID", "Failed to get SID value from database"},
		{"OID_INST_STOPPED", "OID server instance stopped"},
		{"MORE_OID_INST", "OID server instance still exist. Please stop OID instance manually."},
		{"STOP_OPMN_EXCEPTION", "Exception when stopping opmn"},
		{"STOP_WEBCACHE_EXCEPTION", "Exception when stopping webcache"},
		{"STOP_OIDINST_EXCEPTION", "Exception when stopping OID instance"},
		{"STOP_OIDMON_EXCEPTION", "Exception when stopping OID monitor"},
		{"STOP_LISTENER_EXCEPTION", "Exception when stopping database listener"},
		{"JDBC_URL", "JDBC connection URL: "},
		{"LOAD_ORACLE_JDBC_DRIVER_ERROR", "Failed to load Oracle JDBC Driver: "},
		{"CREATE_JDBC_CONNECTION_ERROR", "Failed to create JDBC connection: "},
		{"DB_CONNECT_FAILED", "Database connection failed"},
		{"DB_QUERY_ERROR", "Database query failed: "}
};

	protected Object[][] getContents()
	{
		// Returns the shared static array itself, not a copy. ListResourceBundle reads these pairs
		// to build its key lookup.
		return resources;
	}

	/**
	 * Cache for getResBundle. It stays null until a load succeeds.
	 */
	static ResourceBundle ms_rbBundle = null;

	public static ResourceBundle getResBundle()
	{
		// Later calls reuse the cached bundle. A failed load leaves the field null, so the next
		// call tries again.
		if (ms_rbBundle != null) return ms_rbBundle;

		try
		{
			// getBundle looks for locale-specific variants of this base name first, for example a
			// class with a _fr suffix. It falls back to this class when none exists.
			ms_rbBundle = ResourceBundle.getBundle("oracle.ThisResourceBundle", Locale.getDefault());
		}
		catch( Exception e )
		{
			// ignore; callers get null instead of the program exiting
			ms_rbBundle = null;
		}

		// May be null, so callers must check before calling getString.
		return ms_rbBundle;
	}
}
