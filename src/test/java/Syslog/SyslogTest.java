package Syslog;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import org.junit.Test;

/** The log's file direction, on MicroEmulator's file system under user.home (no phone running). */
public class SyslogTest {

    @Test
    public void fileLogOpensOrFallsBackToTheConsole() throws Exception {
        File home = Files.createTempDirectory("sysloghome").toFile();
        System.setProperty("user.home", home.getPath());
        syslog.open(syslog.FILE); // no "Memory card" folder: the file can't be made
        syslog.println("after the failed open");

        File card = new File(home, ".microemulator/filesystem/Memory card");
        card.mkdirs();
        FileWriter w = new FileWriter(new File(card, "log1.txt")); // the log of an earlier run
        w.write("earlier run\n");
        w.close();
        syslog.open(syslog.FILE);
        syslog.println("second run");
        syslog.close(syslog.FILE);
        syslog.setLogDirection(syslog.SYSTEM_OUT);
        assertEquals("earlier run\nStart MIDlet!!!\nsecond run\n",
            new String(Files.readAllBytes(new File(card, "log1.txt").toPath()), "UTF-8"));
    }
}
