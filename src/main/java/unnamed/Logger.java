package unnamed;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Singleton logger writing timestamped messages with a level and the invoker's class name.
 *
 * File output is skipped when the path is empty, or once the file could not be opened or written.
 * Each entry is written as one line: "[time] [level] [class] message".
 */
public final class Logger {

    private static String INFO_LEVEL = "INFO";
    private static String WARNING_LEVEL = "WARNING";
    private static String ERROR_LEVEL = "ERROR";
    private static String EXCEPTION_LEVEL = "EXCEPTION";
    private static String STATIC_LEVEL = "STATIC";

    private OutputStream stream;
    private String logPath;
    /**
     * Only the first init call creates it; later calls keep the first path.
     */
    private static volatile Logger instance = null;

    /**
     * Initializes Logger, creates singleton instance.
     *
     * @param path path to log file, may be empty for not writing to a file.
     */
    public static void init(String path) {
        if (instance == null) {
            instance = new Logger(path);
        }
    }

    /**
     * Writes info message into log using Logger.
     *
     * @param invoker Object from which info was invoked. Type name will be included into log. Optional.
     * @param info    String of info to log.
     */
    public static void logInfo(Object invoker, String info) {
        Logger.log(INFO_LEVEL, invoker, info);
    }

    /**
     * Writes warning message into log using instance of Logger.
     *
     * @param invoker Object from which info was invoked. Type name will be included into log. Optional.
     * @param warning String to log as warning.
     */
    public static void logWarning(Object invoker, String warning) {
        Logger.log(WARNING_LEVEL, invoker, warning);
    }

    /**
     * Writes error message into log using instance of Logger.
     *
     * @param invoker Object from which info was invoked. Type name will be included into log. Optional.
     * @param error   String to log as error.
     */
    public static void logError(Object invoker, String error) {
        Logger.log(ERROR_LEVEL, invoker, error);
    }

    /**
     * Writes exception into log using instance of Logger.
     *
     * @param invoker   Object from which info was invoked. Type name will be included into log. Optional.
     * @param exception Exception to log.
     * @param message   Human-readable string describing an exception.
     */
    public static void logException(Object invoker, Throwable exception, String message) {
        String virtualMessage = message + " | Exception: " + exception + ", " + exception.getMessage();
        Logger.log(EXCEPTION_LEVEL, invoker, virtualMessage);
    }

    /**
     * Writes message into log using instance of Logger.
     *
     * @param level   status level to use while logging this message.
     * @param invoker Object from which info was invoked. Type name will be included into log.
     * @param message string to log.
     */
    private static void log(String level, Object invoker, String message) {
        // Logging before init throws instead of dropping the message.
        if (instance == null) {
            throw new RuntimeException("Logger not initialized!");
        }
        instance.write(level, invoker, message);
    }


    /**
     * Constructor.
     *
     * @param file path to log file, may be empty for not writing to a file.
     */
    private Logger(String file) {
        this.logPath = file;
        this.stream = null;
    }

    /**
     * Opens file at given path for writing log messages into it.
     *
     * @param file path to file to write log into.
     * @return opened OutputStream on success, {@code null} if opening has failed.
     */
    private static OutputStream openLogFile(String file) {
        FileConnection con = null;
        OutputStream stream = null;
        try {
            con = (FileConnection) Connector.open(file, Connector.READ_WRITE, true);
            if (con.exists()) {
                // Discard the previous log contents
                con.truncate(0);
            } else {
                con.create();
            }
            stream = con.openOutputStream();
        } catch (Exception e) {
            System.err.println("Could not open log file " + file + ": " + e.toString());
            // Closes the connection when the stream could not be opened, so it is not left open.
            if (con != null) {
                try {
                    con.close();
                } catch (Exception e2) {
                    // Ignored, we can't do anything on error there
                }
            }
        }
        return stream;
    }

    /**
     * Base method for writing log message into log.
     *
     * @param level   status level to use while logging this message.
     * @param invoker object from which info was invoked.
     * @param message string of info to log.
     */
    private synchronized void write(String level, Object invoker, String message) {
        String className;
        String time = TextUtils.nowTimeString();

        // Log invoker class package name and class
        className = invoker == null ? STATIC_LEVEL : invoker instanceof String ? (String) invoker : invoker.getClass().getName();

        // Remove package name from logs
        int lastDotPosition = className.lastIndexOf('.');
        // A name with no dot, or one that only starts with a dot, is kept whole.
        if (lastDotPosition > 0) {
            className = className.substring(lastDotPosition + 1);
        }

        // Format the log line
        String line = "[" + time + "] [" + level + "] [" + className + "] " + message + "\n";

        // Open file if first call, do nothing if failed
        if (stream == null && logPath != null && logPath.length() > 0) {
            stream = openLogFile(logPath);
            if (stream == null) {
                logPath = null;
            }
        }

        // If file was successfully opened, write log into it
        if (stream != null) {
            try {
                // getBytes uses the platform's default encoding.
                stream.write(line.getBytes());
                stream.flush();
            } catch (Exception e) {
                System.err.println("Could not write message to log file. " + e + ", " + e.toString());
                // The stream is closed and logPath cleared as after a failed open, so no later write
                // reopens the file and truncates the entries already in it.
                try {
                    stream.close();
                } catch (Exception e2) {
                }
                stream = null;
                logPath = null;
            }
        }
    }

}
