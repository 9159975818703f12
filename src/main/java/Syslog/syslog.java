package Syslog;

import java.io.OutputStream;
import java.io.PrintStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Static logger. The direction set by open or setLogDirection picks the target: 0 is System.out, 1
 * is the file, and any other value silently drops messages.
 */
public class syslog {
	public static final int SYSTEM_OUT = 0;
	public static final int FILE = 1;

	public static OutputStream os_log;
	public static PrintStream output;
	public static FileConnection log = null;

	private static int log_direction = SYSTEM_OUT;

	public static void setLogDirection(int direction) {
		log_direction = direction;
	}

	public static void open(int direction) {

		log_direction = direction;
		if (direction == FILE) {
			try {
				// Opening in READ_WRITE mode and calling create() when the file is missing comes
				// before the stream and PrintStream exist, so FILE output is only usable after this
				// block succeeds. A log from an earlier run is appended to.
				log = (FileConnection) Connector.open(
						"file:///Memory card/log1.txt", Connector.READ_WRITE);
				if (!log.exists())
					log.create();
				os_log = log.openOutputStream(log.fileSize());
				output = new PrintStream(os_log);
				os_log.write("Start MIDlet!!!\n".getBytes());

			} catch (Exception ex) {
				// Without the file the log goes to System.out
				log_direction = SYSTEM_OUT;
				syslog.println("Can't make log file:" + ex.getMessage());
			}
		}
	}

	public static void println(String msg) {
		switch (log_direction) {
		case FILE:
			output.println(msg);
			output.flush();
			break;
		case SYSTEM_OUT:
			System.out.println(msg);
			break;
		}
	}

	public static void print(String msg) {
		switch (log_direction) {
		case FILE:
			output.print(msg);
			output.flush();
			break;
		case SYSTEM_OUT:
			System.out.println(msg);
			break;
		}
	}

	public static void close(int direction) {
		if (direction == FILE)
			try {
				output.close();
				os_log.close();
				log.close();
			} catch (Exception ex) {
			} finally {
				// These are cleared in finally, so they are null even when one of the close calls
				// throws.
				output = null;
				os_log = null;
				log = null;
			}
	}
}
