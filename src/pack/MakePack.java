/*
 * Builds the resource pack /res/data.res that MADResource reads, from the readable
 * sources beside this file: strings.txt, the levels/ folder and the tables below.
 * The images are blank placeholders of one flat colour each; 145 is a silent MIDI file.
 *
 * Run by the build: java src/pack/MakePack.java src/pack target/classes/res/data.res
 *
 * The pack: an int, the byte count of the rest of the file; an int, the first id (0);
 * an int per id, the offset of its resource from the start of the file; the resources.
 * A string is writeUTF; an image or raw data is an int length then the bytes.
 */
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class MakePack
{
    /**
     * Only ids 0 to LAST_ID get an offset, so a resource with a higher id is left out of the pack.
     */
    static final int LAST_ID = 228;
    static final Map<Integer, byte[]> items = new HashMap<>();

    // Image sizes by id: splash, portal, strips cut into equal frames, menu parts, sprites, tilesets, backdrops, story
    static final int[][] IMAGES =
    {
        {146, 120, 60}, {147, 120, 60}, {148, 120, 60}, {149, 100, 50}, {150, 96, 64},
        {151, 64, 32}, {152, 144, 16}, {153, 6, 6}, {154, 16, 8}, {155, 8, 8},
        {156, 40, 8}, {157, 16, 8}, {158, 160, 40}, {159, 120, 12}, {160, 120, 12},
        {161, 120, 12}, {162, 120, 12}, {163, 120, 12}, {164, 120, 12}, {165, 4, 4},
        {166, 27, 6}, {167, 3, 10}, {175, 24, 12}, {184, 8, 8}, {185, 64, 32},
        {186, 96, 40}, {187, 24, 12}, {193, 8, 8}, {194, 96, 40}, {195, 80, 30},
        {196, 64, 20}, {197, 128, 32}, {198, 48, 12}, {199, 24, 12}, {205, 8, 8},
        {206, 64, 24}, {207, 80, 30}, {208, 48, 12}, {209, 36, 12}, {210, 24, 12},
        {216, 8, 8}, {217, 96, 50}, {218, 80, 30}, {219, 8, 8}, {224, 8, 8},
        {225, 88, 88}, {226, 48, 48}, {227, 48, 48}, {228, 48, 48}
    };

    // Sprites of SpriteDef.ALL by kind: table id, image id, width, height, frames of each sequence
    static final int[][] SPRITES =
    {
        {87, 176, 16, 12, 2, 1, 1, 1},   // 0 flyer: flying, low, high, grounded
        {88, 177, 14, 10, 2}, {89, 178, 14, 10, 2}, {90, 179, 14, 10, 2},
        {91, 180, 8, 8, 2}, {92, 181, 6, 6, 2}, {93, 182, 8, 24, 2}, {94, 183, 8, 8, 2},
        {99, 188, 12, 16, 2},            // 8 walker
        {100, 189, 16, 12, 2}, {101, 190, 16, 12, 2}, {102, 191, 16, 12, 2}, {103, 192, 8, 8, 2},
        {108, 200, 16, 12, 2},           // 13 shooter
        {109, 201, 4, 2, 1}, {110, 202, 16, 12, 2}, {111, 203, 4, 4, 1}, {112, 204, 8, 8, 2},
        {79, 168, 12, 16, 2, 4, 1, 3, 2, 1, 4, 6},   // 18 platformer: idle, run, crouch, jump, push, -, attack, death
        {80, 169, 12, 14, 1, 2, 2, 3},  // 19 patrol: idle, walk, hit, dying
        {81, 170, 16, 24, 2},            // 20 goal
        {82, 171, 16, 6, 1},             // 21 lift or trigger
        {83, 172, 8, 8},                 // 22 no sequence
        {84, 173, 8, 8, 2}, {85, 174, 6, 6, 4},
        {118, 211, 12, 6, 2}, {119, 212, 12, 6, 2},
        {121, 214, 12, 12, 2},           // 27 bouncer
        {120, 213, 24, 8, 3},            // 28 crusher: hidden, then shown
        {122, 215, 12, 8, 2},            // 29 slider
        {134, 222, 8, 8, 3}, {135, 223, 8, 16, 1},
        {132, 220, 8, 24, 2},            // 32 platform: solid on frame 0, gone on frame 1
        {133, 221, 8, 8, 2}              // 33 switch
    };

    public static void main(String[] args) throws IOException
    {
        File src = new File(args[0]);
        File out = new File(args[1]);
        strings(new File(src, "strings.txt"));
        for (int[] im : IMAGES)
            image(im[0], im[1], im[2]);
        tables();
        File[] levels = new File(src, "levels").listFiles();
        // listFiles gives no set order, so two levels naming the same id leave whichever is
        // written last.
        for (File f : levels)
            if (f.getName().endsWith(".txt"))
                new Level(f).write();
        // Put last, so it replaces anything else stored under id 145.
        items.put(145, raw(midi()));
        out.getParentFile().mkdirs();
        Files.write(out.toPath(), pack());
    }

    static byte[] pack() throws IOException
    {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int[] offsets = new int[LAST_ID + 1];
        // Header bytes: the length int, the first-id int and 229 offsets of 4 bytes, 8 + 916 =
        // 924.
        int start = 4 + 4 + 4 * (LAST_ID + 1);
        for (int id = 0; id <= LAST_ID; id++)
        {
            // Offsets count from the start of the file, header included.
            offsets[id] = start + body.size();
            byte[] b = items.get(id);
            // An id with no resource gets an empty writeUTF string, so every offset still points
            // at a readable item.
            body.write(b != null ? b : utf(""));
        }
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(all);
        // Byte count after this int: the header without its own 4 bytes, plus the body.
        d.writeInt(start - 4 + body.size());
        d.writeInt(0);
        for (int o : offsets)
            d.writeInt(o);
        // The body goes through d, so all holds the header then the body.
        body.writeTo(d);
        return all.toByteArray();
    }

    static byte[] utf(String s) throws IOException
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        new DataOutputStream(b).writeUTF(s);
        return b.toByteArray();
    }

    static byte[] raw(byte[] data) throws IOException
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeInt(data.length);
        d.write(data);
        return b.toByteArray();
    }

    static void strings(File f) throws IOException
    {
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
        {
            if (line.startsWith("#") || line.trim().isEmpty())
                continue;
            int tab = line.indexOf('\t');
            // Each line: the id, a tab, then the text, where a written \n becomes a newline. A
            // line without a tab throws.
            items.put(Integer.parseInt(line.substring(0, tab)), utf(line.substring(tab + 1).replace("\\n", "\n")));
        }
    }

    // A flat colour for each image, spread over the hues
    static void image(int id, int w, int h) throws IOException
    {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // The golden-ratio step spreads neighbouring ids over the hues; brightness cycles 0.55,
        // 0.75, 0.95 by id.
        int rgb = Color.HSBtoRGB((id * 0.618034f) % 1f, 0.6f, 0.55f + (id % 3) * 0.2f);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                img.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        items.put(id, raw(png.toByteArray()));
    }

    // Sprite.loadTable: a short count, then the shorts
    static final class Table
    {
        final List<int[]> frames = new ArrayList<>();
        final List<int[]> headers = new ArrayList<>();
        final List<int[]> sequences = new ArrayList<>();

        int frame(int x, int y, int w, int h)
        {
            frames.add(new int[]{x, y, w, h});
            // The index returned is what headers name as their part's frame.
            return frames.size() - 1;
        }

        // width, height, box (spanX, spanY, spanW, spanH), then dx, dy, frame a part
        int header(int w, int h, int bx, int by, int bw, int bh, int... parts)
        {
            int[] hd = new int[7 + parts.length];
            // The third field is the part count, three ints a part: two parts give 2.
            hd[0] = w; hd[1] = h; hd[2] = parts.length / 3;
            hd[3] = bx; hd[4] = by; hd[5] = bw; hd[6] = bh;
            System.arraycopy(parts, 0, hd, 7, parts.length);
            headers.add(hd);
            return headers.size() - 1;
        }

        // pause, delay, then originX, originY, header a frame
        void sequence(int pause, int delay, int... frames)
        {
            int[] s = new int[2 + frames.length];
            s[0] = pause; s[1] = delay;
            System.arraycopy(frames, 0, s, 2, frames.length);
            sequences.add(s);
        }

        byte[] bytes() throws IOException
        {
            List<Integer> d = new ArrayList<>();
            for (int i = 0; i < 6; i++)
                d.add(0);
            // The six shorts are filled in as sections end: [1] frames start, [3] header list, [4]
            // sequence count, [5] sequence list; [0] and [2] stay 0.
            d.set(1, d.size());
            for (int[] f : frames)
                for (int v : f)
                    d.add(v);
            // After five frames of four shorts: 6 + 20 = 26.
            d.set(3, d.size());
            int list = d.size();
            // One slot a header, later set to that header's index in d.
            for (int i = 0; i < headers.size(); i++)
                d.add(0);
            for (int i = 0; i < headers.size(); i++)
            {
                d.set(list + i, d.size());
                // Two zero shorts open each header.
                d.add(0);
                d.add(0);
                for (int v : headers.get(i))
                    d.add(v);
            }
            d.set(4, sequences.size());
            d.set(5, d.size());
            list = d.size();
            for (int i = 0; i < sequences.size(); i++)
                d.add(0);
            for (int i = 0; i < sequences.size(); i++)
            {
                int[] s = sequences.get(i);
                d.set(list + i, d.size());
                // Four zero shorts open each sequence.
                for (int k = 0; k < 4; k++)
                    d.add(0);
                // Frame count, three ints a frame.
                d.add((s.length - 2) / 3);
                // Pause in the high byte, delay in the low one: pause 10, delay 1 give 2561. A
                // delay above 255 would run into the pause.
                d.add(s[0] << 8 | s[1]);
                for (int k = 2; k < s.length; k++)
                    d.add(s[k]);
            }
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(b);
            // Every index and value is written as a short, so the table must stay under 32768
            // shorts.
            o.writeShort(d.size());
            for (int v : d)
                o.writeShort(v);
            // Wrapped as raw data, so an int length comes first.
            return raw(b.toByteArray());
        }
    }

    static void tables() throws IOException
    {
        // 74: menu tiles, frames 0-3 the corners, 4 the fill
        Table t = new Table();
        for (int i = 0; i < 5; i++)
            t.frame(i * 8, 0, 8, 8);
        items.put(74, t.bytes());

        // 75: HUD hearts, headers 0-6 hold 3 to 9 empty hearts (thin bars), 7-15 hold 1 to 9 full ones
        t = new Table();
        t.frame(0, 0, 8, 2);
        t.frame(8, 0, 8, 8);
        // Hearts 9 pixels apart: 3 hearts make a header 27 wide.
        for (int n = 3; n <= 9; n++)
            t.header(n * 9, 8, 0, 0, 0, 0, row(n, 6, 0));
        for (int n = 1; n <= 9; n++)
            t.header(n * 9, 8, 0, 0, 0, 0, row(n, 0, 1));
        items.put(75, t.bytes());

        // 76: sparkle growing and shrinking
        t = new Table();
        // Header k-1 draws frame k-1, a k by k square.
        for (int k = 1; k <= 4; k++)
            t.header(k, k, 0, 0, 0, 0, 0, 0, t.frame(0, 0, k, k));
        // Pause 10, delay 1; seven frames at origin 0,0 through headers 0, 1, 2, 3, 2, 1, 0.
        t.sequence(10, 1, 0, 0, 0, 0, 0, 1, 0, 0, 2, 0, 0, 3, 0, 0, 2, 0, 0, 1, 0, 0, 0);
        items.put(76, t.bytes());

        // 77: lives, frame n is a bar n + 1 steps long; 78: digits, frame d is a bar d + 1 high
        t = new Table();
        for (int n = 0; n < 9; n++)
            t.frame(0, 0, 3 * (n + 1), 6);
        items.put(77, t.bytes());
        t = new Table();
        for (int d = 0; d < 10; d++)
            t.frame(0, 9 - d, 3, d + 1);
        items.put(78, t.bytes());

        // scene labels: frame 0 the whole image
        int[][] labels = {{86, 24, 12}, {98, 24, 12}, {107, 24, 12}, {116, 36, 12}, {117, 24, 12}};
        for (int[] l : labels)
        {
            t = new Table();
            t.frame(0, 0, l[1], l[2]);
            items.put(l[0], t.bytes());
        }

        for (int kind = 0; kind < SPRITES.length; kind++)
            items.put(SPRITES[kind][0], sprite(kind, SPRITES[kind]).bytes());
        // Each sprite image is one frame in size, since every frame is cut at 0,0.
        for (int kind = 0; kind < SPRITES.length; kind++)
            image(SPRITES[kind][1], SPRITES[kind][2], SPRITES[kind][3]);
    }

    static int[] row(int n, int dy, int frame)
    {
        int[] p = new int[n * 3];
        for (int i = 0; i < n; i++)
        {
            p[i * 3] = i * 9;
            p[i * 3 + 1] = dy;
            p[i * 3 + 2] = frame;
        }
        return p;
    }

    // A sprite standing on its position: drawn from (-w/2, -h+1), its box the whole frame
    static Table sprite(int kind, int[] s)
    {
        int w = s[2], h = s[3];
        Table t = new Table();
        int f = t.frame(0, 0, w, h);
        int whole = t.header(w, h, 0, 0, w - 1, h - 1, 0, 0, f);
        int other = whole;
        if (kind == 18)         // attack: the box reaches 8 pixels in front
            other = t.header(w, h, 0, 0, w + 7, h - 1, 0, 0, f);
        else if (kind == 28 || kind == 32)  // nothing drawn on the other frame
            other = t.header(w, h, 0, 0, w - 1, h - 1);
        else if (kind == 33)    // switch struck: drawn half high
            other = t.header(w, h, 0, 0, w - 1, h - 1, 0, h / 2, t.frame(0, 0, w, h - h / 2));
        // From s[4] on, the frame count of each sequence in order; kind 22 gets no sequence.
        for (int q = 4; q < s.length; q++)
        {
            int n = s[q];
            int[] frames = new int[n * 3];
            for (int i = 0; i < n; i++)
            {
                // Centred, with the bottom row on the position: w 12, h 16 give -6, -15.
                frames[i * 3] = -w / 2;
                frames[i * 3 + 1] = -h + 1;
                frames[i * 3 + 2] = whole;
            }
            // Sequence 6 of kind 18 and every sequence of kinds 32 and 33 keep whole on frame 0
            // and use other after it.
            if ((kind == 18 && q - 4 == 6) || kind == 32 || kind == 33)
                for (int i = 1; i < n; i++)
                    frames[i * 3 + 2] = other;
            // Kind 28's first frame uses other, which draws nothing; the rest draw the whole
            // sprite.
            if (kind == 28)
                frames[2] = other;
            // Delay 2 only for kind 18's sequence 7.
            int delay = kind == 18 && q - 4 == 7 ? 2 : 1;
            t.sequence(0, kind == 32 || kind == 33 ? 0 : delay, frames);
        }
        return t;
    }

    // A format 0 MIDI file holding four seconds of silence
    static byte[] midi() throws IOException
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeBytes("MThd");
        // Header chunk: length 6, format 0, one track, 96 ticks a quarter note.
        d.writeInt(6);
        d.writeShort(0);
        d.writeShort(1);
        d.writeShort(96);
        // 0x83 0x00 is a variable-length delta, 3 × 128 + 0 = 384.
        byte[] track = {(byte) 0x83, 0x00, (byte) 0xFF, 0x2F, 0x00};  // 384 ticks, then end of track
        d.writeBytes("MTrk");
        d.writeInt(track.length);
        d.write(track);
        return b.toByteArray();
    }

    /*
     * A level source: "map W H" and W x H cells, or "blank W H"; then "objects" and a line an object:
     * kind, cell x, cell y (standing on the cell's floor), then any of f=flags, p=partner index,
     * min=cell, max=cell. Cells: '#' wall, '=' floor, anything else empty.
     * Header lines: "ids MAP COLLISION OBJECTS" name the resources it makes.
     */
    static final class Level
    {
        int mapId, collisionId, objectsId, w, h;
        char[][] cells;
        final List<String[]> objects = new ArrayList<>();

        Level(File f) throws IOException
        {
            List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
            boolean inObjects = false;
            for (int i = 0; i < lines.size(); i++)
            {
                // Map rows are read raw below and skipped by i += h, so a '#' cell is never cut
                // off as a comment.
                String line = lines.get(i).replaceAll("#.*$", "").trim();
                if (lines.get(i).startsWith("#") || line.isEmpty())
                    continue;
                String[] p = line.split("\\s+");
                if (p[0].equals("ids"))
                {
                    mapId = Integer.parseInt(p[1]);
                    collisionId = Integer.parseInt(p[2]);
                    objectsId = Integer.parseInt(p[3]);
                }
                else if (p[0].equals("map") || p[0].equals("blank"))
                {
                    w = Integer.parseInt(p[1]);
                    h = Integer.parseInt(p[2]);
                    cells = new char[h][w];
                    for (int y = 0; y < h; y++)
                        for (int x = 0; x < w; x++)
                            cells[y][x] = p[0].equals("map") ? lines.get(i + 1 + y).charAt(x) : '.';
                    if (p[0].equals("map"))
                        i += h;
                }
                else if (p[0].equals("objects"))
                    inObjects = true;
                else if (inObjects)
                    objects.add(p);
            }
        }

        void write() throws IOException
        {
            // map: width and height in cells, then the cells run-length coded (tag 255)
            ByteArrayOutputStream m = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(m);
            d.writeShort(w);
            d.writeShort(h);
            byte[] tiles = new byte[w * h];
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++)
                    tiles[y * w + x] = (byte) (cells[y][x] == '#' || cells[y][x] == '=' ? 1 : 0);
            for (int i = 0; i < tiles.length;)
            {
                int n = 1;
                // Runs stop at 255 so the count fits in a byte.
                while (i + n < tiles.length && tiles[i + n] == tiles[i] && n < 255)
                    n++;
                // Runs of 3 or more: tag, count, value, so 5 zeros give 255 5 0.
                if (n > 2)
                {
                    d.write(new byte[]{(byte) 255, (byte) n, tiles[i]});
                    i += n;
                }
                else
                {
                    // A single value of 255 is written as 255 1, so it is not read as a tag.
                    d.write(tiles[i] == (byte) 255 ? new byte[]{(byte) 255, 1} : new byte[]{tiles[i]});
                    i++;
                }
            }
            items.put(mapId, raw(m.toByteArray()));

            // collision: 2 bits a cell, four cells a byte from the low bits
            byte[] c = new byte[(w * h + 3) / 4];
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++)
                {
                    int v = cells[y][x] == '#' ? 2 : cells[y][x] == '=' ? 1 : 0;
                    int k = y * w + x;
                    // Cell k takes bits 2(k % 4) of byte k / 4: cell 5 is byte 1, bits 2 and 3.
                    c[k / 4] |= v << ((k % 4) * 2);
                }
            items.put(collisionId, raw(c));

            // objects: count, then kind, x, y (half pixels), unread byte, flags, partner, data length, data
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            d = new DataOutputStream(o);
            d.writeShort(objects.size());
            for (String[] p : objects)
            {
                Map<String, Integer> opt = new HashMap<>();
                for (int k = 3; k < p.length; k++)
                    opt.put(p[k].substring(0, p[k].indexOf('=')), Integer.parseInt(p[k].substring(p[k].indexOf('=') + 1)));
                d.writeByte(Integer.parseInt(p[0]));
                // Cell centre in half pixels: cell 3 gives (24 + 4) * 2 = 56.
                d.writeShort((Integer.parseInt(p[1]) * 8 + 4) * 2);
                // Bottom pixel row of the cell: cell 2 gives (16 + 7) * 2 = 46.
                d.writeShort((Integer.parseInt(p[2]) * 8 + 7) * 2);
                d.writeByte(0);
                // writeByte keeps only the low 8 bits of the flags.
                d.writeByte(opt.getOrDefault("f", 0));
                // -1 when no partner is given.
                d.writeShort(opt.getOrDefault("p", -1));
                if (opt.containsKey("min"))
                {
                    d.writeShort(4);
                    // Cells to half pixels, 16 a cell, written low byte first unlike the shorts
                    // around them. max must be given along with min.
                    int min = opt.get("min") * 16, max = opt.get("max") * 16;
                    d.write(new byte[]{(byte) min, (byte) (min >> 8), (byte) max, (byte) (max >> 8)});
                }
                else
                    d.writeShort(0);
            }
            items.put(objectsId, raw(o.toByteArray()));
        }
    }
}
