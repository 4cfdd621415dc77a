/*
 * Template for line-oriented encoders. encode calls wrapOutput once, then for each line reads up
 * to getBytesPerLine bytes, calls writeLineHeader and encodeAtom per atom, and calls writeLineEnd
 * after a full line. It ends with writeTrailer. A short line ends the loop without a line end, and
 * empty input produces only the trailer. encodeToString runs this over an in-memory array.
 */
package codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Encodes a byte stream line by line; each line is split into atoms whose
 * sizes are defined by the subclass.
 */
public abstract class BaseEncoder {

    /**
     * Assigned by wrapOutput at the start of each encode, so it is only valid while encode runs.
     */
    protected PrintStream out;

    protected abstract int getBytesPerAtom();

    protected abstract int getBytesPerLine();

    protected void wrapOutput(OutputStream outputStream) throws IOException {
        out = new PrintStream(outputStream);
    }

    protected void writeLineHeader(OutputStream outputStream, int lineLength) throws IOException {
    }

    protected void writeLineEnd(OutputStream outputStream) throws IOException {
        out.println();
    }

    protected abstract void encodeAtom(OutputStream outputStream, byte buffer[], int offset, int len) throws IOException;

    protected void writeTrailer(OutputStream outputStream) throws IOException {
    }

    /**
     * Reads one byte at a time until the buffer is full or the stream ends. A count below
     * buffer.length means the input is exhausted.
     */
    protected int readBlock(InputStream inputStream, byte buffer[]) throws IOException {
        for (int i = 0; i < buffer.length; i++) {
            int next = inputStream.read();
            if (next == -1) {
                return i;
            }
            buffer[i] = (byte) next;
        }

        return buffer.length;
    }

    public void encode(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte buffer[] = new byte[getBytesPerLine()];
        wrapOutput(outputStream);

        int lineLength;
        for (; ; ) {
            lineLength = readBlock(inputStream, buffer);
            if (lineLength == 0) {
                break;
            }
            writeLineHeader(outputStream, lineLength);
            int i = 0;
            for (i = 0; i < lineLength; i += getBytesPerAtom()) {
                // Only the last atom of a short line can be partial. For example, with 3-byte
                // atoms and lineLength = 10, the atoms are 3, 3, 3 and then 1.
                if (getBytesPerAtom() + i <= lineLength) {
                    encodeAtom(outputStream, buffer, i, getBytesPerAtom());
                } else {
                    encodeAtom(outputStream, buffer, i, lineLength - i);
                }
            }
            // For example, with 57-byte lines and 60 input bytes, the first line gets a line end
            // and the 3-byte second line stops the loop without one. With exactly 114 bytes, both
            // lines end normally and the next read returns 0.
            if (lineLength < getBytesPerLine()) {
                break;
            }
            writeLineEnd(outputStream);
        }
        writeTrailer(outputStream);
    }

    public String encodeToString(byte[] bytes) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ByteArrayInputStream input = new ByteArrayInputStream(bytes);
        try {
            encode(input, output);
            // ISO-8859-1 maps each byte to exactly one char, so the encoded bytes carry over
            // unchanged.
            return output.toString("8859_1");
        } catch (Exception e) {
            // Any failure, including an IOException, is turned into an Error.
            throw new Error("CharacterEncoder.encode internal error");
        }
    }
}
