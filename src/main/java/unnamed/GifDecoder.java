/*
 * Decodes a GIF read from a URL-named stream into a list of SpriteFrame objects, one for each
 * image descriptor. The constructor runs readHeader and then readFrames on one DataInputStream, so
 * the header and global palette are consumed before any block is dispatched. Graphic control
 * extensions only set fields (disposal, transparency, delay) that the next image descriptor reads.
 * Nothing resets those fields afterwards, so they carry over to later images that have no
 * extension of their own. Each image is LZW-decoded into palette indices in pixels, turned into
 * ARGB by toArgbPixels, and appended to frames.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class GifDecoder
{
    private DataInputStream input;

    // Logical screen size
    private int width;
    private int height;

    // Color table and interlace flags
    private boolean hasGlobalColorTable;
    private boolean hasLocalColorTable;
    private boolean interlaced;

    // Image position (relative to virtual screen) and dimensions
    private int imageLeft;
    private int imageTop;
    private int imageWidth;
    private int imageHeight;

    // Block buffer — GIF data is chunked into blocks up to 255 bytes
    private byte[] block = new byte[256];
    /**
     * Length of the last sub-block read, or 0 after a terminator or end of stream; skipSubBlocks
     * loops until this is 0.
     */
    private int blockSize = 0;

    // Disposal method of the current frame (0 is stored as 1)
    private int disposalMethod = 0;

    // Transparency for the current frame
    private boolean hasTransparency = false;
    private int frameDelay = 0; // in milliseconds
    /**
     * Palette index taken from the graphic control extension; it only matters while
     * hasTransparency is set, and it is cleared per frame when it falls outside the active
     * palette.
     */
    private int transparentIndex;

    // LZW tables reused across frames, and the current frame's pixel indices
    private short[] prefix;
    private byte[] suffix;
    private byte[] stack;
    private byte[] pixels;

    private int bitsPerPixel;
    private int paletteBits;
    private byte[] globalPalette;
    private byte[] activePalette;

    /**
     * SpriteFrame objects in the order their image descriptors appear in the stream.
     */
    public Vector frames;

    public GifDecoder(String url) throws IOException
    {
        this.frames = new Vector();
        this.input = StorageUtil.openStream(url);
        this.readHeader();
        this.readFrames();
        // A stream with no image descriptor adds no frames, and construction then fails.
        if (this.frames.size() == 0)
        {
            throw new IOException();
        }
    }

    // Read and validate the GIF header: logical screen descriptor and global
    // palette
    private void readHeader() throws IOException
    {
        String magic = "";
        // Reads the six signature and version bytes, but only the first four are checked, so both
        // GIF87a and GIF89a pass.
        for (int pos = 0; pos < 6; pos++)
        {
            magic = new StringBuffer(String.valueOf(magic)).append(
                (char) this.input.read()).toString();
        }
        if (!magic.startsWith("GIF8"))
        {
            throw new IOException("Gif signature not found.");
        }
        else
        {
            this.width = this.readShort();
            this.height = this.readShort();
            // Bit 7 flags a global color table and the low 3 bits hold its size exponent minus
            // one; for example, packed 0xF7 gives a table with paletteBits 8, or 256 entries.
            int packed = this.input.read();
            this.hasGlobalColorTable = (packed & 128) != 0;
            this.paletteBits = (packed & 7) + 1;
            // Skips the background color index and the pixel aspect ratio, which the decoder does
            // not use.
            this.input.read();
            this.input.read();
            if (this.hasGlobalColorTable)
            {
                this.globalPalette = this.readColorTable(this.paletteBits);
                return;
            }
            return;
        }
    }

    // Read a little-endian unsigned 16-bit integer
    private int readShort() throws IOException
    {
        // Little-endian: the bytes 0x40 0x01 give 0x0140 = 320.
        return this.input.read() | this.input.read() << 8;
    }

    // Read one GIF data sub-block (length byte followed by data bytes)
    private int readBlock() throws IOException
    {
        this.blockSize = this.input.read();
        // A zero length byte (terminator) and -1 (end of stream) both leave blockSize at 0.
        if (this.blockSize <= 0)
        {
            this.blockSize = 0;
            return 0;
        }
        for (int pos = 0; pos < this.blockSize; pos++)
        {
            int gifData = this.input.read();
            if (gifData < 0)
            {
                // A sub-block cut short by end of stream keeps only the bytes actually read.
                this.blockSize = pos;
                return pos;
            }
            else
            {
                this.block[pos] = (byte) gifData;
            }
        }
        return this.blockSize;
    }

    // Read a color table of 2^bits RGB entries into a buffer sized for the
    // matching bit depth
    private byte[] readColorTable(int bits) throws IOException
    {
        // Reads exactly 2^bits entries into a buffer sized for the rounded-up depth; for bits 3,
        // 24 bytes land in a 48-byte array and the remaining entries stay zero (black). bits lies
        // in 1..8 because it comes from a 3-bit field plus one.
        int byteCount = (1 << bits) * 3;
        byte[] table = new byte[(1 << bitDepthFor(bits)) * 3];
        this.input.readFully(table, 0, byteCount);
        return table;
    }

    // Map a bits-per-pixel value to a valid GIF bit depth (1, 2, 4, or 8)
    private static int bitDepthFor(int bits)
    {
        // For example, 3 rounds up to 4, and 5 through 8 all map to 8.
        switch (bits)
        {
            case 1:
            case 2:
            case 4:
                return bits;
            case 3:
                return 4;
            default:
                return 8;
        }
    }

    // Main parsing loop: iterates over block types and dispatches to helpers
    private void readFrames() throws IOException
    {
        int done = 0;
        while (done == 0)
        {
            // Introducer 33 (0x21) starts an extension and 44 (0x2C) an image descriptor; any
            // other byte, including the 0x3B trailer and -1 at end of stream, ends the loop.
            switch (this.input.read())
            {
                case 33:
                    int label = this.input.read();
                    switch (label)
                    {
                        // Graphic control extension (0xF9): its fixed layout is a block size byte,
                        // packed flags, a 2-byte delay, the transparent index and a terminator,
                        // and all of them are read in that order.
                        case 249:
                            this.input.read();
                            int packed = this.input.read();
                            // Disposal lives in bits 2-4; for example, packed 0x09 gives disposal
                            // 2 with the transparency flag set.
                            this.disposalMethod = (packed & 28) >> 2;
                            if (this.disposalMethod == 0)
                            {
                                this.disposalMethod = 1;
                            }
                            this.hasTransparency = (packed & 1) != 0;
                            // GIF delays are in hundredths of a second: 5 becomes 50 ms, which the
                            // frame later raises to the 100 ms minimum.
                            this.frameDelay = this.readShort() * 10;
                            this.transparentIndex = this.input.read();
                            this.input.read();
                            break;
                        // Application extension: the first readBlock consumes the identifier
                        // sub-block, and the remaining data sub-blocks are discarded.
                        case 255:
                            this.readBlock();
                            this.skipSubBlocks();
                            break;
                        default:
                            // Comment, plain-text and unknown extensions are skipped through their
                            // terminator.
                            this.skipSubBlocks();
                    }
                    break;
                case 44:
                    this.imageLeft = this.readShort();
                    this.imageTop = this.readShort();
                    this.imageWidth = this.readShort();
                    this.imageHeight = this.readShort();
                    // Only the frame size is checked against the logical screen; the left and top
                    // position are not.
                    if (this.imageWidth < 0 || this.imageHeight < 0
                        || this.imageWidth > this.width || this.imageHeight > this.height)
                    {
                        throw new IOException("Invalid frame size.");
                    }
                    int descriptor = this.input.read();
                    this.hasLocalColorTable = (descriptor & 128) != 0;
                    this.interlaced = (descriptor & 64) != 0;
                    // Without a local table, the bit depth comes from the global palette's size.
                    this.bitsPerPixel = bitDepthFor(this.paletteBits);
                    if (this.hasLocalColorTable)
                    {
                        // A local color table replaces the global one for this frame only;
                        // activePalette is chosen again for each descriptor.
                        this.activePalette = this.readColorTable((descriptor & 7) + 1);
                        this.bitsPerPixel = bitDepthFor((descriptor & 7) + 1);
                    }
                    else
                    {
                        this.activePalette = this.globalPalette;
                    }
                    // An index past the palette disables transparency; for example, with a 4-entry
                    // (12-byte) palette, index 5 is ignored.
                    if (this.hasTransparency && this.transparentIndex >= this.activePalette.length / 3)
                    {
                        this.hasTransparency = false;
                    }
                    // A 2-color palette with transparency grows to 4 entries (12 bytes): the two
                    // colors are copied and the added entries stay zero.
                    if (this.hasTransparency && this.bitsPerPixel == 1)
                    {
                        byte[] expanded = new byte[12];
                        System.arraycopy(this.activePalette, 0, expanded, 0, 6);
                        this.activePalette = expanded;
                        this.bitsPerPixel = 2;
                    }
                    int pixelCount = this.imageWidth * this.imageHeight;
                    int truncated = 0;
                    // The LZW tables are allocated once and reused for every frame. 4096 is the
                    // entry count for 12-bit codes, and the stack has one extra slot for the
                    // character pushed in the code == available case.
                    if (this.prefix == null)
                    {
                        this.prefix = new short[4096];
                    }
                    if (this.suffix == null)
                    {
                        this.suffix = new byte[4096];
                    }
                    if (this.stack == null)
                    {
                        this.stack = new byte[4097];
                    }
                    // A fresh row-major index buffer is made for each frame, with a stride of
                    // imageWidth.
                    this.pixels = new byte[this.imageWidth * this.imageHeight];
                    int pass = 1;
                    // The first interlace pass covers every 8th row, starting at row 0.
                    int lineStep = this.interlaced ? 8 : 1;
                    int line = 0;
                    int column = 0;
                    int dataSize = this.input.read();
                    // Minimum code sizes 0..11 are accepted, so that codes never exceed 12 bits.
                    if (dataSize < 0 || dataSize > 11)
                    {
                        throw new IOException("Invalid LZW code size.");
                    }
                    // For example, dataSize 8 gives clear code 256, end code 257, first free entry
                    // 258, and a starting code width of 9 bits with mask 511.
                    int clearCode = 1 << dataSize;
                    int endCode = clearCode + 1;
                    int available = clearCode + 2;
                    int oldCode = -1;
                    int codeSize = dataSize + 1;
                    int codeMask = (1 << codeSize) - 1;
                    // Root entries map to themselves and have no prefix; entries above the end
                    // code are overwritten as the dictionary grows.
                    for (int code = 0; code < clearCode; code++)
                    {
                        this.prefix[code] = 0;
                        this.suffix[code] = (byte) code;
                    }
                    int blockPos = 0;
                    int top = 0;
                    int first = 0;
                    int count = 0;
                    int bits = 0;
                    int datum = 0;
                    int decoded = 0;
                    // Decoding stops when every pixel is filled, on the end code, on a code not
                    // yet defined, or when the data runs out; pixels never written stay index 0.
                    while (decoded < pixelCount)
                    {
                        // An empty stack means a new code must be read; otherwise the next pending
                        // index is popped below.
                        if (top == 0)
                        {
                            if (bits < codeSize)
                            {
                                // Load more bytes into the bit buffer
                                if (count == 0)
                                {
                                    count = this.readBlock();
                                    if (count <= 0)
                                    {
                                        // readBlock returned 0, so the terminator (or end of
                                        // stream) has already been consumed; the flag keeps the
                                        // later skipSubBlocks from reading into the next block.
                                        truncated = 1;
                                        break;
                                    }
                                    blockPos = 0;
                                }
                                // Codes are packed LSB-first, so each new byte sits above the bits
                                // already buffered; with 3 bits held, byte 0xAB adds 0xAB << 3.
                                datum += (this.block[blockPos] & 255) << bits;
                                bits += 8;
                                blockPos++;
                                count--;
                                continue;
                            }
                            int code = datum & codeMask;
                            datum >>= codeSize;
                            bits -= codeSize;
                            // A code greater than available has no entry yet, and the end code
                            // ends the image data.
                            if (code > available || code == endCode)
                            {
                                break;
                            }
                            // A clear code only resets the code width and the next free slot; old
                            // entries are overwritten as new ones are added.
                            if (code == clearCode)
                            {
                                codeSize = dataSize + 1;
                                codeMask = (1 << codeSize) - 1;
                                available = clearCode + 2;
                                oldCode = -1;
                                continue;
                            }
                            // The first code after a clear has no predecessor, so it is output
                            // directly and no dictionary entry is added.
                            if (oldCode == -1)
                            {
                                this.stack[top++] = this.suffix[code];
                                oldCode = code;
                                first = code;
                                continue;
                            }
                            int inCode = code;
                            // A code equal to available means the code just being defined (the
                            // KwKwK case): its string is the previous string plus its own first
                            // character, which is pushed first because the stack reverses order.
                            if (code == available)
                            {
                                this.stack[top++] = (byte) first;
                                code = oldCode;
                            }
                            // Follows the prefix chain down to a root, pushing each suffix;
                            // popping the stack then yields the string in forward order.
                            for (; code > clearCode; code = this.prefix[code])
                            {
                                this.stack[top++] = this.suffix[code];
                            }
                            // The root reached is this string's first character, and it becomes
                            // the last character of the new dictionary entry.
                            first = this.suffix[code] & 255;
                            this.stack[top++] = (byte) first;
                            // a full table takes no more codes until the next clear code
                            if (available >= 4096)
                            {
                                oldCode = inCode;
                                continue;
                            }
                            // The new entry is the previous string extended by the first character
                            // of the current one.
                            this.prefix[available] = (short) oldCode;
                            this.suffix[available] = (byte) first;
                            available++;
                            // The code width grows when the table size reaches a power of two. For
                            // example, at codeSize 9 (mask 511), available reaching 512 gives
                            // codeSize 10 and mask 511 + 512 = 1023. The width stops at 12 bits.
                            if ((available & codeMask) == 0 && available < 4096)
                            {
                                codeSize++;
                                codeMask += available;
                            }
                            oldCode = inCode;
                        }
                        // One palette index is emitted for each loop iteration, whether or not a
                        // new code was read.
                        top--;
                        decoded++;
                        byte index = this.stack[top];
                        this.pixels[column + this.imageWidth * line] = index;
                        column++;
                        if (column >= this.imageWidth)
                        {
                            column = 0;
                            // Interlaced rows go in passes: 0, 8, 16 and so on; then 4, 12 and so
                            // on; then 2, 6 and so on; then 1, 3, 5 and so on.
                            line += lineStep;
                            if (line >= this.imageHeight)
                            {
                                if (this.interlaced)
                                {
                                    // The loop skips passes whose start row is past the image; for
                                    // example, with height 3, pass 2 (row 4) is skipped and pass 3
                                    // starts at row 2.
                                    do
                                    {
                                        pass++;
                                        switch (pass)
                                        {
                                            case 2:
                                                line = 4;
                                                break;
                                            case 3:
                                                line = 2;
                                                lineStep = 4;
                                                break;
                                            case 4:
                                                line = 1;
                                                lineStep = 2;
                                                break;
                                            default:
                                                // After the last pass, line is pinned to the final
                                                // row with step 0, so any surplus pixels land in
                                                // that row.
                                                line = this.imageHeight - 1;
                                                lineStep = 0;
                                        }
                                    } while (line >= this.imageHeight);
                                }
                                else
                                {
                                    line = this.imageHeight - 1;
                                    lineStep = 0;
                                }
                            }
                        }
                    }
                    // Drains any unread data sub-blocks through the terminator, so that the next
                    // read is a block introducer.
                    if (truncated == 0)
                    {
                        this.skipSubBlocks();
                    }
                    // Delays below 100 ms, including 0, are raised to 100 ms.
                    int delay = this.frameDelay < 100 ? 100 : this.frameDelay;
                    SpriteFrame frame = new SpriteFrame(this.toArgbPixels(),
                                                        this.disposalMethod,
                                                        this.imageLeft, this.imageTop,
                                                        this.imageWidth,
                                                        this.imageHeight,
                                                        this.width,
                                                        this.height,
                                                        delay);
                    this.frames.addElement(frame);
                    break;
                default:
                    done = 1;
            }
        }
    }

    // Convert the palette-indexed pixel buffer to an ARGB int array
    private int[] toArgbPixels()
    {
        int total = this.imageHeight * this.imageWidth;
        int[] argb = new int[total];
        // pixels is null only until the first image descriptor has been decoded.
        if (this.pixels != null)
        {
            for (int pos = 0; pos < this.imageHeight * this.imageWidth; pos++)
            {
                int index = this.pixels[pos] & 255;
                // An index with no palette, or one beyond the palette's entries, becomes fully
                // transparent black (0).
                if (this.activePalette == null || index * 3 + 2 >= this.activePalette.length)
                {
                    argb[pos] = 0;
                }
                else if (!this.hasTransparency || index != this.transparentIndex)
                {
                    // -16777216 is 0xFF000000, full alpha; for example, palette bytes 0x12 0x34
                    // 0x56 give 0xFF123456.
                    argb[pos] = -16777216 + ((this.activePalette[index * 3] & 255) << 16) + ((this.activePalette[index * 3 + 1] & 255) << 8) + (this.activePalette[index * 3 + 2] & 255);
                }
                else
                {
                    argb[pos] = 0;
                }
            }
        }
        return argb;
    }

    // Drain remaining sub-blocks up to and including the block terminator (0
    // length)
    private void skipSubBlocks() throws IOException
    {
        // Reads sub-blocks until a zero-length terminator or end of stream, consuming the
        // terminator as well.
        do
        {
            this.readBlock();
        }
        while (this.blockSize > 0);
    }
}
