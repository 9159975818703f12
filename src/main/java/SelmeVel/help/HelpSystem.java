/*
 * Finds the help text for a tag. It reads the whole help resource from the classpath as UTF-8 and
 * passes it to Properties.getProperty. Any failure returns a fixed fallback message.
 */
package SelmeVel.help;

import SelmeVel.util.Properties;

import java.io.IOException;
import java.io.InputStream;

public class HelpSystem {
    private String helpFile;

    public HelpSystem(String helpFile) {
        this.helpFile = helpFile;
    }

    public String getHelp(String tag) {
        InputStream helpFileStream = null;
        try {
            helpFileStream = getClass().getResourceAsStream(helpFile);
            // The buffer is sized by available() and filled by one read call.
            byte[]  buffer = new byte[helpFileStream.available()];
            helpFileStream.read(buffer);
            String helpText = new String(buffer, "UTF-8");
            return Properties.getProperty(helpText, tag);
        } catch(IOException ex) {
            return "Could not find help about this topic";
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            if(helpFileStream != null) {
                try {
                    helpFileStream.close();
                } catch(Exception ex) {
                }
            }
        }
        return "Could not find help about this topic";
    }

}
