/*
 * Test host's stand-in for the native GIF handle of android-gif-drawable (its decoder is an Android
 * .so that cannot load on this JVM host). Opening a GIF reads its header and blocks: the logical
 * screen size and the number of image descriptors (frames). No frame is decoded: the drawable keeps
 * a blank buffer of the GIF's size and its animation ends at the first frame.
 */
package pl.droidsonroids.gif;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(GifInfoHandle.class)
public class ShadowGifInfoHandle {
    private static final AtomicLong NEXT = new AtomicLong();
    /** handle → {width, height, frames} */
    private static final Map<Long, int[]> OPEN = new ConcurrentHashMap<>();

    @Implementation
    protected static long openFileDescriptor(FileDescriptor fd, long offset, boolean closeOriginal) throws GifIOException {
        try {
            FileInputStream file = new FileInputStream(fd); // not closed: the caller owns fd
            file.getChannel().position(offset);
            DataInputStream in = new DataInputStream(new BufferedInputStream(file));
            byte[] sig = new byte[6];
            in.readFully(sig);
            if (!new String(sig, "ISO-8859-1").startsWith("GIF")) {
                throw new GifIOException(GifError.NOT_GIF_FILE.errorCode, null);
            }
            int width = in.readUnsignedByte() | in.readUnsignedByte() << 8;
            int height = in.readUnsignedByte() | in.readUnsignedByte() << 8;
            int flags = in.readUnsignedByte();
            in.skipBytes(2 + colorTable(flags));
            int frames = 0;
            for (int block = in.readUnsignedByte(); block != 0x3B; block = in.readUnsignedByte()) {
                if (block == 0x2C) { // image descriptor: position and size, flags, table, LZW data
                    frames++;
                    in.skipBytes(8);
                    in.skipBytes(colorTable(in.readUnsignedByte()) + 1);
                } else if (block == 0x21) { // extension: label, then data
                    in.skipBytes(1);
                } else {
                    throw new GifIOException(GifError.WRONG_RECORD.errorCode, null);
                }
                for (int n = in.readUnsignedByte(); n > 0; n = in.readUnsignedByte()) {
                    in.skipBytes(n);
                }
            }
            long handle = NEXT.incrementAndGet();
            OPEN.put(handle, new int[] {width, height, frames});
            return handle;
        } catch (GifIOException e) {
            throw e;
        } catch (IOException e) {
            throw new GifIOException(GifError.READ_FAILED.errorCode, e.getMessage());
        }
    }

    private static int colorTable(int flags) {
        return (flags & 0x80) == 0 ? 0 : 3 << ((flags & 7) + 1);
    }

    @Implementation
    protected static int getWidth(long handle) {
        return OPEN.get(handle)[0];
    }

    @Implementation
    protected static int getHeight(long handle) {
        return OPEN.get(handle)[1];
    }

    @Implementation
    protected static int getNumberOfFrames(long handle) {
        return OPEN.get(handle)[2];
    }

    /** No frame is drawn; -1 tells the drawable there is no next one. */
    @Implementation
    protected static long renderFrame(long handle, Bitmap buffer) {
        return -1;
    }

    @Implementation
    protected static void free(long handle) {
        OPEN.remove(handle);
    }
}
