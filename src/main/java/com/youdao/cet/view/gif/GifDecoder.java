/*
 * run reads the whole stream into memory and closes it, then decode walks the header, extension
 * and image blocks through the shared cursor pos. Each image is drawn onto a persistent canvas,
 * and a Bitmap copy of it is appended to a singly linked list under the object lock. This lets the
 * UI thread call getFrame, getFrameCount and next while decoding still runs. done is set once
 * decoding stops, and only then does next wrap from the last frame back to the first. All calls to
 * action happen on this decoder thread.
 */
package com.youdao.cet.view.gif;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a GIF (87a/89a) on its own thread into a list of GifFrames, each the full picture after
 * that frame is drawn. The action hears parseOk(true, n) after the n-th frame, parseOk(true, -1)
 * when all are done, and parseOk(false, -1) if the data is not a readable GIF.
 */
public class GifDecoder extends Thread {

    /**
     * LZW codes in GIF are at most 12 bits wide, so the prefix and suffix tables need 4096
     * entries.
     */
    private static final int MAX_CODES = 4096;

    private final InputStream in;
    private final GifAction action;
    /**
     * data holds the whole file, and pos is the read cursor advanced by read, readShort,
     * readColorTable, readBlocks and decode.
     */
    private byte[] data;
    private int pos;

    /**
     * first and last are the head and tail of the frame list. They, frameCount and done are read
     * and written only under this object's lock.
     */
    private GifFrame first;
    private GifFrame last;
    private int frameCount;
    private boolean done;

    public GifDecoder(InputStream in, GifAction action) {
        this.in = in;
        this.action = action;
    }

    public synchronized GifFrame getFrame() {
        return first;
    }

    public synchronized int getFrameCount() {
        return frameCount;
    }

    /** The frame after the given one; after the last one, the first again once all are decoded. */
    public synchronized GifFrame next(GifFrame frame) {
        // A null return means the caller has caught up with a decoder that is still running and
        // should ask again later.
        if (frame.nextFrame != null) {
            return frame.nextFrame;
        }
        return done ? first : null;
    }

    @Override
    public void run() {
        boolean ok;
        try {
            // Holding the whole file lets decode index it freely. Reading past its end throws
            // ArrayIndexOutOfBoundsException, which the catch turns into a failure.
            data = readAll(in);
            ok = decode();
        } catch (Exception e) {
            ok = false;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        synchronized (this) {
            // This is also set after a failure, so next still loops over whatever frames were
            // decoded.
            done = true;
        }
        // A well-formed file that holds no image still reports false, because frameCount is 0.
        action.parseOk(ok && frameCount > 0, -1);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private int read() {
        // Masking turns the signed byte into 0..255.
        return data[pos++] & 0xff;
    }

    private int readShort() {
        // GIF stores 16-bit values little-endian, so the bytes 0x2C 0x01 read as 0x012C = 300.
        return read() | (read() << 8);
    }

    private int[] readColorTable(int size) {
        // The table has 256 entries whatever its size, so any 8-bit pixel index stays in bounds.
        // Entries past size stay 0, which is transparent black.
        int[] table = new int[256];
        for (int i = 0; i < size; i++) {
            // Each RGB triple becomes an opaque ARGB int.
            table[i] = 0xff000000 | (read() << 16) | (read() << 8) | read();
        }
        return table;
    }

    /** Concatenated data sub-blocks up to the zero-length terminator. */
    private byte[] readBlocks() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int size;
        // Each sub-block starts with a length byte of 1 to 255, and a 0 length ends the chain.
        while ((size = read()) > 0) {
            out.write(data, pos, size);
            pos += size;
        }
        return out.toByteArray();
    }

    private boolean decode() {
        // At least the 13 bytes of header and logical screen descriptor are needed. Only the three
        // signature bytes are checked; setting pos to 6 skips the version.
        if (data.length < 13 || !new String(data, 0, 3).equals("GIF")) {
            return false;
        }
        pos = 6;
        int width = readShort();
        int height = readShort();
        int packed = read();
        pos += 2; // background colour index, aspect ratio
        // The low 3 bits give the size as 2 << n, that is 2^(n+1) entries, so n = 7 gives 256.
        int[] globalTable = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : null;

        // canvas carries the composed picture from frame to frame, so each Bitmap holds the full
        // image rather than just the changed rectangle.
        int[] canvas = new int[width * height];
        int[] saved = null;
        // delay, dispose and transIndex come from a graphic control extension and apply to the
        // next image only. lastRect and lastDispose remember the previous image so its disposal
        // can be done.
        int delay = 0;
        int dispose = 0;
        int transIndex = -1;
        int[] lastRect = null;
        int lastDispose = 0;

        while (pos < data.length) {
            int code = read();
            // 0x21 starts an extension, and label 0xf9 marks a graphic control extension.
            if (code == 0x21) {
                int label = read();
                if (label == 0xf9) {
                    read(); // block size
                    int flags = read();
                    dispose = (flags >> 2) & 7;
                    // The delay is given in hundredths of a second, so 10 becomes 100 ms.
                    delay = readShort() * 10;
                    int index = read();
                    // Bit 0 of the flags says whether the index byte names a transparent colour.
                    transIndex = (flags & 1) != 0 ? index : -1;
                    read(); // terminator
                } else {
                    // Other extensions, such as comments or application data, are skipped
                    // sub-block by sub-block.
                    readBlocks();
                }
            } else if (code == 0x2c) {
                // 0x2c starts an image descriptor, which gives the image's position and size
                // within the logical screen.
                int ix = readShort();
                int iy = readShort();
                int iw = readShort();
                int ih = readShort();
                int flags = read();
                int[] table = (flags & 0x80) != 0 ? readColorTable(2 << (flags & 7)) : globalTable;
                boolean interlaced = (flags & 0x40) != 0;
                int minCodeSize = read();
                // The output length is iw * ih. If the LZW data ends early, the remaining indices
                // stay 0.
                byte[] pixels = decodeLzw(minCodeSize, readBlocks(), iw * ih);
                if (table == null) {
                    return false;
                }

                // Undo the previous frame as its disposal method asks.
                if (lastRect != null && lastDispose == 2) {
                    // Disposal 2 clears the previous image's rectangle to 0, which is transparent.
                    fill(canvas, width, height, lastRect, 0);
                } else if (lastDispose == 3 && saved != null) {
                    // Disposal 3 restores the canvas as it was before the previous image drew.
                    System.arraycopy(saved, 0, canvas, 0, canvas.length);
                }
                if (dispose == 3) {
                    // The snapshot is taken before this image draws, so a later restore brings
                    // back the picture from before it.
                    saved = canvas.clone();
                }

                for (int row = 0; row < ih; row++) {
                    // Interlaced rows arrive in pass order, so each row is mapped to its real
                    // line.
                    int line = interlaced ? interlacedLine(row, ih) : row;
                    int y = iy + line;
                    // Rows and columns that fall outside the logical screen are dropped rather
                    // than written.
                    if (y >= height) {
                        continue;
                    }
                    for (int col = 0; col < iw; col++) {
                        int x = ix + col;
                        int index = pixels[row * iw + col] & 0xff;
                        // A transparent index leaves the canvas pixel as it was, so earlier frames
                        // show through.
                        if (x < width && index != transIndex) {
                            canvas[y * width + x] = table[index];
                        }
                    }
                }
                // A delay of 0 is shown as 100 ms.
                addFrame(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888), delay > 0 ? delay : 100);

                lastRect = new int[]{ix, iy, iw, ih};
                lastDispose = dispose;
                // These are reset so that a later image without its own control extension does not
                // inherit them.
                delay = 0;
                dispose = 0;
                transIndex = -1;
            } else {
                // Decoding stops here, keeps the frames decoded so far and reports success.
                break; // 0x3b trailer, or unreadable data
            }
        }
        return true;
    }

    private void addFrame(Bitmap image, int delay) {
        GifFrame frame = new GifFrame(image, delay);
        int count;
        synchronized (this) {
            // A new frame becomes visible to readers only once it is linked into the list, and all
            // of this happens under the lock.
            if (first == null) {
                first = frame;
            } else {
                last.nextFrame = frame;
            }
            last = frame;
            count = ++frameCount;
        }
        // The callback runs outside the lock, with the count taken inside it so the count matches
        // this frame.
        action.parseOk(true, count);
    }

    private static void fill(int[] canvas, int width, int height, int[] rect, int color) {
        // The rectangle is clipped at the right and bottom edges of the canvas.
        for (int y = rect[1]; y < Math.min(height, rect[1] + rect[3]); y++) {
            for (int x = rect[0]; x < Math.min(width, rect[0] + rect[2]); x++) {
                canvas[y * width + x] = color;
            }
        }
    }

    /** The image line of the n-th decoded row of an interlaced image (passes 8/0, 8/4, 4/2, 2/1). */
    private static int interlacedLine(int row, int height) {
        int[] starts = {0, 4, 2, 1};
        int[] steps = {8, 8, 4, 2};
        for (int pass = 0; pass < 4; pass++) {
            int rows = (height - starts[pass] + steps[pass] - 1) / steps[pass];
            if (row < rows) {
                return starts[pass] + row * steps[pass];
            }
            row -= Math.max(rows, 0);
        }
        return 0;
    }

    /**
     * Variable-width LZW: codes are taken least-significant bit first from the bit buffer datum,
     * strings are kept as prefix code plus suffix byte, and stack reverses each string for output.
     */
    private static byte[] decodeLzw(int minCodeSize, byte[] block, int pixelCount) {
        byte[] out = new byte[pixelCount];
        short[] prefix = new short[MAX_CODES];
        byte[] suffix = new byte[MAX_CODES];
        byte[] stack = new byte[MAX_CODES + 1];
        // With minCodeSize 2, clear is 4, end is 5, the first free code is 6, and codes start 3
        // bits wide.
        int clear = 1 << minCodeSize;
        int end = clear + 1;
        for (int i = 0; i < clear; i++) {
            // Codes below clear are the single-byte root strings.
            suffix[i] = (byte) i;
        }
        int codeSize = minCodeSize + 1;
        int codeMask = (1 << codeSize) - 1;
        int avail = clear + 2;
        int old = -1;
        int first = 0;
        int datum = 0;
        int bits = 0;
        int count = 0;

        for (int i = 0; i < block.length && count < pixelCount; i++) {
            // Each new byte is added above the bits left over, and codes are taken from the low
            // bits.
            datum |= (block[i] & 0xff) << bits;
            bits += 8;
            while (bits >= codeSize && count < pixelCount) {
                int code = datum & codeMask;
                datum >>= codeSize;
                bits -= codeSize;
                if (code == clear) {
                    codeSize = minCodeSize + 1;
                    codeMask = (1 << codeSize) - 1;
                    avail = clear + 2;
                    old = -1;
                    continue;
                }
                if (code == end) {
                    return out;
                }
                // The first code after a clear is a root. It is output directly and nothing is
                // added to the dictionary.
                if (old == -1) {
                    out[count++] = suffix[code];
                    old = code;
                    first = code;
                    continue;
                }
                int inCode = code;
                int top = 0;
                // A code that is not in the table yet stands for the previous string plus that
                // string's own first byte.
                if (code >= avail) {
                    stack[top++] = (byte) first;
                    code = old;
                }
                // Walks the prefix chain down to a root, pushing suffixes, so the string comes out
                // reversed.
                while (code >= clear) {
                    stack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xff;
                stack[top++] = (byte) first;
                // The dictionary stops growing at 4096 entries. Later codes reuse the existing
                // entries until a clear code arrives.
                if (avail < MAX_CODES) {
                    prefix[avail] = (short) old;
                    suffix[avail] = (byte) first;
                    avail++;
                    // The width grows when avail reaches 2^codeSize. With codeSize 3 and mask 7,
                    // avail 8 gives codeSize 4 and mask 7 + 8 = 15.
                    if ((avail & codeMask) == 0 && avail < MAX_CODES) {
                        codeSize++;
                        codeMask += avail;
                    }
                }
                old = inCode;
                // Popping the stack emits the bytes in order, capped at pixelCount.
                while (top > 0 && count < pixelCount) {
                    out[count++] = stack[--top];
                }
            }
        }
        return out;
    }
}
