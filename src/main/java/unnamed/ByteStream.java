package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Big-endian reader of the class-path resource "/" + archive id. */
public final class ByteStream {
    private final DataInputStream in;

    /**
     * Throws IOException when the resource is missing, which the actor-sheet loader in GameEngine
     * treats as an absent sheet.
     */
    public ByteStream(int archiveId) throws IOException {
        InputStream s = getClass().getResourceAsStream("/" + archiveId);
        if (s == null)
            throw new IOException("/" + archiveId);
        // read it whole, so available() is the exact remainder (loadColorKeys relies on it)
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // The whole resource is copied into memory before the source stream is closed.
        for (int n; (n = s.read(buf)) != -1; )
            out.write(buf, 0, n);
        s.close();
        in = new DataInputStream(new ByteArrayInputStream(out.toByteArray()));
    }

    /** Next byte 0..255, -1 at the end. */
    public final int read() throws IOException {
        return in.read();
    }

    public final short readWord() throws IOException {
        // Signed 16 bits, big-endian; EOFException past the end.
        return in.readShort();
    }

    public final int readIntValue() throws IOException {
        return in.readInt();
    }

    public final int available() throws IOException {
        return in.available();
    }

    public final void close() throws IOException {
        in.close();
    }
}
