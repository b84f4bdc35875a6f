/*
 * Draws frames cut from one image using an int table, and plays animation sequences from it.
 * Offsets at the start of the table locate each part: data[1] starts the frame rectangles (x, y,
 * w, h), data[3] indexes composite frame headers, data[4] is the sequence count and data[5]
 * indexes the sequences. setSequence loads a sequence and setFrame picks a composite frame and its
 * header. paintFrame draws that frame's parts, and advance or retreat, called once per tick, move
 * through frames with delays and an end pause.
 */
package Game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite
{
    private int[] data = null;
    public Image image;
    public int anchor, frameX, frameY, frameW, frameH;
    public int frameWidth, frameHeight, partCount;
    public int spanX, spanY, spanW, spanH;
    public int partsStart, sequence = -1, frame = -1, frameTotal, pauseTicks, delayTicks, seqBase;
    public int originX, originY, headerIndex, delay = 0, delayLeft = 0, pauseTotal = 0, pauseLeft = 0;
    private boolean visibleWhilePaused = true;
    public boolean visible = true, reversed = false;
    public int transform;

    Sprite(Image img, int[] d)
    {
        image = img;
        data = d;
    }

    /**
     * Reads a signed short count, then that many signed shorts. Any failure, including a negative
     * count, is rethrown as a RuntimeException.
     */
    public static final int[] loadTable(int i)
    {
        DataInputStream dis = null;
        try
        {
            dis = GameScreen.openDataStream(i);
            int[] a1 = new int[dis.readShort()];
            for (int j = 0; j < a1.length; j++)
                a1[j] = dis.readShort();
            dis.close();
            return a1;
        }
        catch (Exception exception)
        {
            throw new RuntimeException("Unable to load: " + exception);
        }
    }

    final void selectFrame(int i)
    {
        // Each rectangle is 4 ints, so frame 3 starts at data[1] + 12.
        int j = data[1] + (i << 2);
        frameX = data[j++];
        frameY = data[j++];
        frameW = data[j++];
        frameH = data[j];
    }

    final void paint(Graphics g, int i, int j)
    {
        GameScreen.drawRegion(g, image, frameX, frameY, frameW, frameH, transform, i, j, anchor);
    }

    final void readHeader(int i)
    {
        // After 2 skipped ints the header holds width, height, part count and four span values.
        // The parts follow, three ints each: x, y and a rectangle index.
        int j = data[data[3] + i] + 2;
        frameWidth = data[j++];
        frameHeight = data[j++];
        partCount = data[j++];
        spanX = data[j++];
        spanY = data[j++];
        spanW = data[j++];
        spanH = data[j++];
        partsStart = j;
    }

    final void paintAll(Graphics g, int i, int j)
    {
        int k = partsStart;
        // Transform 2 mirrors horizontally by placing a part at i - dx - frameW + 1; a part with
        // dx 0 and width 8 ends exactly at i.
        if (transform == 2)
            for (int l = 0; l < partCount; l++)
            {
                selectFrame(data[k + 2]);
                paint(g, (i - data[k]) - frameW + 1, j + data[k + 1]);
                k += 3;
            }
        else
            for (int i1 = 0; i1 < partCount; i1++)
            {
                selectFrame(data[k + 2]);
                paint(g, i + data[k], j + data[k + 1]);
                k += 3;
            }
    }

    final void setSequence(int i)
    {
        // Asking for the current sequence keeps the animation running instead of restarting it.
        // Indices at or beyond data[4] are ignored.
        if (sequence == i)
            return;
        if (i < data[4])
        {
            int j = data[data[5] + i];
            sequence = i;
            frame = 0;
            j += 4;
            frameTotal = data[j++];
            int k = data[j++];
            // Timing is packed into one value: the high bits are the end pause and the low 8 bits
            // the frame delay, so 0x0302 gives pause 3 and delay 2.
            pauseTicks = k >> 8;
            delayTicks = k & 0xff;
            seqBase = j;
            // Each frame entry is three ints: origin x, origin y and a header index.
            setFrame(0);
            setDelay(delayTicks);
            setPause(pauseTicks, true);
        }
    }

    public final void setFrame(int i)
    {
        // Valid only after setSequence has set seqBase.
        int j = i * 3;
        frame = i;
        originX = data[seqBase + j];
        originY = data[seqBase + (j + 1)];
        headerIndex = data[seqBase + (j + 2)];
        readHeader(headerIndex);
    }

    /**
     * spanW and spanH act as right and bottom offsets from the origin, not as sizes.
     */
    public final int boxLeft()
    {
        return originX + spanX;
    }

    public final int boxTop()
    {
        return originY + spanY;
    }

    public final int boxRight()
    {
        return originX + spanW;
    }

    public final int boxBottom()
    {
        return originY + spanH;
    }

    final void paintFrame(Graphics g, int i, int j)
    {
        if (!visible)
            return;
        int k = frame * 3;
        int l;
        // Shifts by the frame's origin, mirrored under transform 2, before painting the parts; an
        // invisible sprite draws nothing.
        if (transform == 2)
            l = i - data[seqBase + k];
        else
            l = i + data[seqBase + k];
        paintAll(g, l, j + data[seqBase + (k + 1)]);
    }

    public final boolean advance()
    {
        boolean flag = false;
        // Before the last frame, each frame waits delay extra ticks; with delay 1, frames change
        // every second call. On the last frame the sprite holds for pauseTotal ticks, shown or
        // hidden by the setPause flag, then waits the delay and wraps to frame 0. It returns true
        // from every call that finds the pause used up, even one that only counts down the delay.
        if (frame < frameTotal - 1)
        {
            if (delayLeft > 0)
                delayLeft--;
            else
            {
                delayLeft = delay;
                setFrame(frame + 1);
            }
        }
        else if (pauseLeft > 0)
        {
            pauseLeft--;
            visible = visibleWhilePaused;
        }
        else
        {
            pauseLeft = pauseTotal;
            if (delayLeft > 0)
                delayLeft--;
            else
            {
                delayLeft = delay;
                setFrame(0);
                visible = true;
            }
            flag = true;
        }
        return flag;
    }

    public final boolean retreat()
    {
        boolean flag = false;
        // Mirrors advance: it runs down to frame 0, holds, then wraps to frameTotal - 1.
        if (frame > 0)
        {
            if (delayLeft > 0)
                delayLeft--;
            else
            {
                delayLeft = delay;
                setFrame(frame - 1);
            }
        }
        else if (pauseLeft > 0)
        {
            pauseLeft--;
            visible = visibleWhilePaused;
        }
        else
        {
            pauseLeft = pauseTotal;
            if (delayLeft > 0)
                delayLeft--;
            else
            {
                delayLeft = delay;
                setFrame(frameTotal - 1);
                visible = true;
            }
            flag = true;
        }
        return flag;
    }

    public final boolean step()
    {
        // reversed picks the direction on each tick.
        if (reversed)
            return retreat();
        return advance();
    }

    public final void setDelay(int i)
    {
        delayLeft = i;
        delay = i;
    }

    public final void setPause(int i, boolean flag)
    {
        // A false flag hides the sprite while it holds on its end frame.
        pauseLeft = i;
        pauseTotal = i;
        visibleWhilePaused = flag;
    }
}
