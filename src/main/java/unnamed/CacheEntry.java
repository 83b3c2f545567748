package unnamed;

import java.util.Vector;

/**
 * One entry of the RMS file table FILE_TBL: a stored file made of chunk
 * stores, or a link to a file bundled under /smfres/.
 */
public final class CacheEntry {
    public String name;
    public boolean resource;
    public int chunkCount;
    public Vector chunks;
    public int size;
    public long timestamp;

    public CacheEntry(String name, boolean resource, int chunkCount, Vector chunks, int size, long timestamp) {
        this.name = name;
        this.resource = resource;
        this.chunkCount = chunkCount;
        this.chunks = chunks;
        this.size = size;
        this.timestamp = timestamp;
    }

    public CacheEntry(String name, int size, long timestamp) {
        this(name, true, 0, new Vector(), size, timestamp);
    }

    public final String toString() {
        return name;
    }
}
