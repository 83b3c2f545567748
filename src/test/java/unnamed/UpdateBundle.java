package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Writes an update bundle as ResourceUpdater.applyUpdate reads it: an int32 LE size,
 * then actions (0 store, 1 rename, 2 remove by prefix, 3 copy, 4 remove all),
 * strings and lengths as int32 LE.
 */
public final class UpdateBundle {

    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    public UpdateBundle store(String name, byte[] data) {
        body.write(0);
        string(name);
        // The data length as int32 LE, then the raw bytes.
        le(data.length);
        body.write(data, 0, data.length);
        return this;
    }

    public UpdateBundle rename(String from, String to) {
        body.write(1);
        string(from);
        string(to);
        return this;
    }

    public UpdateBundle removePrefix(String prefix) {
        body.write(2);
        string(prefix);
        return this;
    }

    public UpdateBundle copy(String from, String to) {
        body.write(3);
        string(from);
        string(to);
        return this;
    }

    public UpdateBundle removeAll() {
        body.write(4);
        return this;
    }

    /** Any other action code, which the player skips. */
    public UpdateBundle action(int code) {
        // One byte only: no operands follow.
        body.write(code);
        return this;
    }

    public byte[] bytes() {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] b = body.toByteArray();
        // The size prefix counts the body and not the 4 prefix bytes.
        le(all, b.length);
        all.write(b, 0, b.length);
        return all.toByteArray();
    }

    /** Puts the bundle where UpdateServer offers it: root/updates/version-type.bin. */
    public void writeTo(File root, String version, String type) throws IOException {
        AppBuilder.write(new File(root, "updates/" + version + "-" + type + ".bin"), bytes());
    }

    private void string(String s) {
        // getBytes() uses the platform's default charset, so names beyond ASCII depend on it.
        byte[] b = s.getBytes();
        le(b.length);
        body.write(b, 0, b.length);
    }

    private void le(int v) {
        le(body, v);
    }

    private static void le(ByteArrayOutputStream out, int v) {
        // write(int) keeps the low 8 bits, so each shift sends the next byte: 300 gives 2C 01 00
        // 00.
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
    }
}
