package SelmeVel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Test helper: writes a tour package as TrfsArchive, RTree and DataManager read it (audio.md §2):
 * <folder>/<base>.trfs (SpatialIndex + <id>.mf entries + TOC + "TFS2"), <folder>/<base>/Manifest and
 * <folder>/<base>/<clipId>.snd. The Manifest has no cipher seeds, so the .snd files are the plain MP3s.
 * Item id n gets UID 1000+n and clip ids 10n+1, 10n+2, ...
 */
public class PackageBuilder {

    public static final int INTELLIPOINT = 0, GREATER_LOCATION = 1;

    public static class Item {
        final int id, type;
        final String name;
        final double[] area;
        final byte[][] clips;

        /**
         * @param area degrees: {bottom, left, top, right} for a rectangle, or lat,lon pairs of a polygon
         *             (3 vertices or more). An intellipoint triggers in the box around the area.
         */
        public Item(int id, String name, int type, double[] area, byte[][] clips) {
            this.id = id; this.name = name; this.type = type; this.area = area; this.clips = clips;
        }

        int[] vertices() { // lat,lon pairs, degrees x 10^7
            double[] a = area.length == 4 ? new double[] {area[0], area[1], area[0], area[3], area[2], area[3], area[2], area[1]} : area;
            int[] v = new int[a.length];
            for (int i = 0; i < a.length; i++) v[i] = fix(a[i]);
            return v;
        }
    }

    static int fix(double degrees) {
        return (int) Math.round(degrees * 1e7);
    }

    /** bottom, left, top, right of the vertices */
    static int[] box(int[] v) {
        int[] b = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        for (int i = 0; i < v.length; i += 2) {
            b[0] = Math.min(b[0], v[i]); b[1] = Math.min(b[1], v[i + 1]);
            b[2] = Math.max(b[2], v[i]); b[3] = Math.max(b[3], v[i + 1]);
        }
        return b;
    }

    static void ints(DataOutputStream out, int[] values) throws IOException {
        for (int i = 0; i < values.length; i++) out.writeInt(values[i]);
    }

    /** The package bounding box (Manifest fields 2 and 3): all items plus 0.001 degrees around. */
    public static int[] packageBox(Item[] items) {
        int[] all = new int[0];
        for (int i = 0; i < items.length; i++) {
            int[] v = items[i].vertices(), n = new int[all.length + v.length];
            System.arraycopy(all, 0, n, 0, all.length);
            System.arraycopy(v, 0, n, all.length, v.length);
            all = n;
        }
        int[] b = box(all);
        return new int[] {b[0] - 10000, b[1] - 10000, b[2] + 10000, b[3] + 10000};
    }

    /** Writes the package into folder and returns the archive file. */
    public static File build(File folder, String base, String name, Item[] items) throws IOException {
        File data = new File(folder, base);
        data.mkdirs();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int[] offsets = new int[items.length + 1];
        // SpatialIndex: header, one structural root holding a leaf per item
        out.writeShort(1); out.writeShort(items.length); out.writeByte(8);
        int[] root = packageBox(items);
        ints(out, root);
        out.writeByte(1); out.writeByte(items.length);
        for (int i = 0; i < items.length; i++) {
            Item it = items[i];
            int[] v = it.vertices(), b = box(v);
            ints(out, b);
            out.writeByte(it.type << 2);
            out.writeShort(it.id);
            if (it.type == INTELLIPOINT) {
                out.writeInt((b[0] + b[2]) / 2); out.writeInt((b[1] + b[3]) / 2);
            } else {
                out.writeByte(v.length / 2); ints(out, v);
            }
            out.writeUTF(it.name);
        }
        for (int i = 0; i < items.length; i++) { // <id>.mf item records
            Item it = items[i];
            offsets[i + 1] = out.size();
            out.writeByte(it.type);
            out.writeByte(0xA0); out.writeLong(1000 + it.id);
            out.writeByte(0x80); out.writeUTF(it.name);
            out.writeByte(0x81); out.writeUTF(it.name);
            out.writeByte(0x01); out.writeByte(it.clips.length);
            for (int c = 0; c < it.clips.length; c++) {
                out.writeByte(0x21); out.writeShort(it.id * 10 + c + 1);
                Files.write(new File(data, (it.id * 10 + c + 1) + ".snd").toPath(), it.clips[c]);
            }
            if (it.type == GREATER_LOCATION) {
                int[] v = it.vertices();
                out.writeByte(0x00); out.writeByte(v.length / 2);
                for (int k = 0; k < v.length; k += 2) { out.writeByte(0x61); out.writeInt(v[k]); out.writeInt(v[k + 1]); }
            }
        }
        int toc = out.size();
        out.writeUTF(name);
        out.writeInt(items.length + 1);
        for (int i = 0; i <= items.length; i++) {
            int end = i < items.length ? offsets[i + 1] : toc;
            out.writeInt(offsets[i]); out.writeInt(end - offsets[i]);
            out.writeUTF(i == 0 ? "SpatialIndex" : items[i - 1].id + ".mf");
        }
        out.writeInt(toc);
        out.writeBytes("TFS2");
        File archive = new File(folder, base + ".trfs");
        Files.write(archive.toPath(), bytes.toByteArray());
        DataOutputStream manifest = new DataOutputStream(new FileOutputStream(new File(data, "Manifest")));
        manifest.writeByte(0x80); manifest.writeUTF(name);
        manifest.writeByte(0x44); manifest.writeInt(1);
        manifest.writeByte(0x62); manifest.writeInt(root[0]); manifest.writeInt(root[1]);
        manifest.writeByte(0x63); manifest.writeInt(root[2]); manifest.writeInt(root[3]);
        manifest.close();
        return archive;
    }

    /**
     * Builds the package in a fresh MicroEmulator file root ("Memory Card/Fentarel/" under
     * user.home/.microemulator/filesystem, user.home is moved to a temp folder once per JVM) and returns
     * its "file:///Memory Card/Fentarel/<base>.trfs" URL for Connector.
     */
    public static String install(String base, String name, Item[] items) throws IOException {
        build(new File(home(), ".microemulator/filesystem/Memory Card/Fentarel"), base, name, items);
        return "file:///Memory Card/Fentarel/" + base + ".trfs";
    }

    /** The phone's home for this JVM: a temp folder, made user.home on first use. */
    static synchronized File home() throws IOException {
        if (home == null) {
            home = Files.createTempDirectory("pkghome").toFile();
            System.setProperty("user.home", home.getPath());
        }
        return home;
    }

    private static File home;

    /** The sample: Kraków, Main Market Square (an area) with the Cloth Hall and St. Mary's Basilica. */
    public static Item[] sample(byte[][][] clips) {
        return new Item[] {
            new Item(1, "Main Market Square", GREATER_LOCATION,
                new double[] {50.0627, 19.9375, 50.0617, 19.9391, 50.0606, 19.9373, 50.0616, 19.9357}, clips[0]),
            new Item(2, "Cloth Hall", INTELLIPOINT, new double[] {50.0614, 19.9368, 50.0620, 19.9378}, clips[1]),
            new Item(3, "St. Mary's Basilica", INTELLIPOINT, new double[] {50.0614, 19.9388, 50.0620, 19.9398}, clips[2]),
        };
    }

    static final String[][] SAMPLE_TEXTS = {
        {"Welcome to the Main Market Square of Krakow, one of the largest medieval town squares in Europe.",
         "The square was laid out in twelve fifty seven, when the city received its charter."},
        {"You are at the Cloth Hall, the old trading hall in the middle of the square."},
        {"This is Saint Mary's Basilica. Every hour a trumpet call is played from its taller tower.",
         "The call breaks off in the middle of the tune."},
    };

    /** Writes the sample package into args[0] (default sample), speaking the clips with espeak-ng and lame. */
    public static void main(String[] args) throws Exception {
        File folder = new File(args.length > 0 ? args[0] : "sample");
        File tmp = Files.createTempDirectory("clips").toFile();
        byte[][][] clips = new byte[SAMPLE_TEXTS.length][][];
        for (int i = 0; i < clips.length; i++) {
            clips[i] = new byte[SAMPLE_TEXTS[i].length][];
            for (int c = 0; c < clips[i].length; c++) {
                File wav = new File(tmp, "x.wav"), mp3 = new File(tmp, "x.mp3");
                run(new String[] {"espeak-ng", "-w", wav.getPath(), SAMPLE_TEXTS[i][c]});
                run(new String[] {"lame", "--quiet", "-b", "32", wav.getPath(), mp3.getPath()});
                clips[i][c] = Files.readAllBytes(mp3.toPath());
            }
        }
        System.out.println("wrote " + build(folder, "krakow", "Krakow Main Market Square", sample(clips)));
    }

    static void run(String[] cmd) throws Exception {
        if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) throw new IOException("failed: " + cmd[0]);
    }
}
