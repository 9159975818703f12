package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.control.VolumeControl;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.microemu.MIDletBridge;

/**
 * Stand-in for the JSR-135 player of sampled audio (MP3, WAV, AU) that Manager.createPlayer(stream, type) gives on a
 * phone, with its VolumeControl. It replaces MicroEmulator 2.0.4's SampledAudioPlayer, which has no controls and
 * ends the clip on any stop. The stream is read into memory and decoded by Java Sound (MP3 through mp3spi) to 16-bit
 * PCM for a SourceDataLine, written at the pace of the wall clock as a phone plays it (the ALSA null sink would take
 * it all at once). stop() keeps the media time and sends STOPPED, start() goes on from there (from the start once
 * END_OF_MEDIA, sent when the data has played out), setMediaTime decodes again and skips to the time. The volume
 * level 0-100 sets the line's master gain (or volume). No duration, loop count or CLOSED and VOLUME_CHANGED events.
 * Runs on the emulator's class path.
 */
class LinePlayer implements Player, VolumeControl {

    private final byte[] data;
    private final String type;
    private final Vector listeners = new Vector();
    private int state = UNREALIZED;
    private AudioFormat format; // the PCM the line takes, once realized
    private long rate; // frames a second
    private SourceDataLine line; // open while prefetched or started
    private long position; // media time in frames: where the playing started, or where it stopped
    private boolean ended; // played out: the next start begins again
    private Thread playing; // the thread writing to the line, null when not started
    private long startedAt; // wall clock (ms) when the playing started at position
    private long written; // frames written to the line since then
    private int level = 100;
    private boolean muted;

    LinePlayer(InputStream stream, String type) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = stream.read(buf)) > 0;)
            bytes.write(buf, 0, n);
        data = bytes.toByteArray();
        this.type = type;
    }

    /** The data decoded to 16-bit PCM, from the start. */
    private AudioInputStream decode() throws MediaException {
        try {
            AudioInputStream in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(data));
            AudioFormat f = in.getFormat();
            return AudioSystem.getAudioInputStream(new AudioFormat(f.getSampleRate(), 16, f.getChannels(), true, false), in);
        } catch (UnsupportedAudioFileException | IOException | IllegalArgumentException e) {
            throw new MediaException(e.toString());
        }
    }

    public synchronized void realize() throws MediaException {
        if (state == UNREALIZED) {
            format = decode().getFormat();
            rate = (long) format.getFrameRate();
            state = REALIZED;
        }
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            try {
                line = AudioSystem.getSourceDataLine(format);
                line.open(format);
            } catch (LineUnavailableException | IllegalArgumentException e) {
                throw new MediaException(e.toString());
            }
            applyLevel();
            state = PREFETCHED;
        }
    }

    public void start() throws MediaException {
        long time;
        synchronized (this) {
            if (state == STARTED)
                return;
            prefetch();
            if (ended)
                position = 0;
            ended = false;
            play();
            time = getMediaTime();
        }
        send(PlayerListener.STARTED, time);
    }

    /** Decodes up to position and starts a thread writing the rest to the line. */
    private void play() throws MediaException {
        final AudioInputStream in = decode();
        byte[] buf = new byte[4096];
        try {
            for (long n = position * format.getFrameSize(); n > 0;) {
                int k = in.read(buf, 0, (int) Math.min(buf.length, n));
                if (k < 0)
                    break;
                n -= k;
            }
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
        written = 0;
        startedAt = System.currentTimeMillis();
        line.start();
        state = STARTED;
        playing = new Thread("LinePlayer") {
            public void run() {
                playOut(this, in);
            }
        };
        playing.start();
    }

    /** The playing thread me: writes a tenth of a second at a time, up to a fifth ahead of the clock. */
    private void playOut(Thread me, AudioInputStream in) {
        int frameSize = format.getFrameSize();
        byte[] buf = new byte[frameSize * (int) (rate / 10)];
        try {
            for (int n; (n = in.read(buf)) > 0;) {
                if (!due(me, written + n / frameSize - rate / 5))
                    return;
                synchronized (this) {
                    if (playing != me)
                        return;
                    line.write(buf, 0, n);
                    written += n / frameSize;
                }
            }
        } catch (IOException e) {
            // the clip ends where the data breaks off
        }
        if (!due(me, written))
            return;
        long time;
        synchronized (this) {
            if (playing != me)
                return;
            position += written;
            playing = null;
            ended = true;
            state = PREFETCHED;
            line.stop();
            time = getMediaTime();
        }
        send(PlayerListener.END_OF_MEDIA, time);
    }

    /** Waits until the frame is due by the wall clock; false once the playing thread me has been stopped. */
    private synchronized boolean due(Thread me, long frame) {
        while (playing == me) {
            long wait = startedAt + frame * 1000 / rate - System.currentTimeMillis();
            if (wait <= 0)
                return true;
            try {
                wait(wait);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    public void stop() {
        long time;
        synchronized (this) {
            if (state != STARTED)
                return;
            halt();
            time = getMediaTime();
        }
        send(PlayerListener.STOPPED, time);
    }

    /** Ends the playing thread, keeping the media time it had reached. */
    private void halt() {
        position = frames();
        playing = null;
        state = PREFETCHED;
        line.stop();
        line.flush();
        notifyAll();
    }

    public synchronized void deallocate() {
        if (state == STARTED)
            halt();
        if (state == PREFETCHED) {
            line.close();
            line = null;
            state = REALIZED;
        }
    }

    public synchronized void close() {
        deallocate();
        state = CLOSED;
        MIDletBridge.removeMediaPlayer(this);
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized long setMediaTime(long now) throws MediaException {
        boolean wasPlaying = state == STARTED;
        if (wasPlaying)
            halt();
        position = Math.max(0, now) * rate / 1000000;
        ended = false;
        if (wasPlaying)
            play();
        return getMediaTime();
    }

    public synchronized long getMediaTime() {
        return format == null ? TIME_UNKNOWN : frames() * 1000000 / rate;
    }

    /** The media time in frames: while playing, as far as the clock has come through what was written. */
    private long frames() {
        if (state != STARTED)
            return position;
        return position + Math.min(written, (System.currentTimeMillis() - startedAt) * rate / 1000);
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return type;
    }

    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
        listeners.addElement(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    /** Tells the listeners, on the calling thread, outside the player's lock. */
    private void send(String event, long time) {
        Object[] all = listeners.toArray();
        for (int i = 0; i < all.length; i++)
            ((PlayerListener) all[i]).playerUpdate(this, event, Long.valueOf(time));
    }

    public Control getControl(String type) {
        return type.equals("VolumeControl") || type.equals("javax.microedition.media.control.VolumeControl") ? this : null;
    }

    public Control[] getControls() {
        return new Control[] { this };
    }

    public synchronized int setLevel(int level) {
        this.level = Math.max(0, Math.min(100, level));
        applyLevel();
        return this.level;
    }

    public synchronized int getLevel() {
        return level;
    }

    public synchronized void setMute(boolean mute) {
        muted = mute;
        applyLevel();
    }

    public synchronized boolean isMuted() {
        return muted;
    }

    /** Sets the line's master gain (20 log10 of level/100 dB) or else its volume from the level; muted is level 0. */
    private void applyLevel() {
        if (line == null)
            return;
        float share = muted ? 0 : level / 100f;
        if (line.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
            FloatControl gain = (FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN);
            gain.setValue(Math.max(gain.getMinimum(), Math.min(gain.getMaximum(), (float) (20 * Math.log10(share)))));
        } else if (line.isControlSupported(FloatControl.Type.VOLUME)) {
            FloatControl volume = (FloatControl) line.getControl(FloatControl.Type.VOLUME);
            volume.setValue(volume.getMinimum() + share * (volume.getMaximum() - volume.getMinimum()));
        }
    }
}
