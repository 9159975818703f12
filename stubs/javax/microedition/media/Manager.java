package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

/**
 * Stand-in for microemu-midp-2.0.4's javax.microedition.media.Manager (JSR-135 / MIDP 2.0), put ahead of it on the
 * emulator's class path to add the camera and a player that pauses: createPlayer("capture://video") gives a
 * CapturePlayer, where the original always returns null, and sampled audio (MP3, WAV, AU) a LinePlayer in place of
 * the original's SampledAudioPlayer. The rest is the original's dispatch, unchanged: MIDI goes to MicroEmulator's own
 * MidiAudioPlayer (same package, from microemu-midp), tones to its PCTone.
 */
public final class Manager {

    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    private static final PCTone pcTone = new PCTone();

    public static String[] getSupportedContentTypes(String protocol) {
        return new String[0];
    }

    public static String[] getSupportedProtocols(String contentType) {
        return new String[0];
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if ("capture://video".equals(locator))
            return new CapturePlayer();
        return null;
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
            LinePlayer player = new LinePlayer(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        if (type.equals("audio/midi")) {
            MidiAudioPlayer player = new MidiAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        return null;
    }

    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        pcTone.play(note, duration, volume);
    }
}
