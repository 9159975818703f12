package SelmeVel.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Properties.getProperty on the server's "name: value" CR LF text. */
public class PropertiesTest {

    @Test
    public void valueOnTheLastLineWithoutACarriageReturn() {
        assertEquals("Krakow", Properties.getProperty("User.UserId: 7\r\nUser.City: Krakow", "User.City"));
        assertEquals("first\nsecond", Properties.getProperty("Help.Text: first\r\n second", "Help.Text"));
    }
}
