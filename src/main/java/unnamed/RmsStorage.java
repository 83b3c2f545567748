/*
 * Stores named byte blobs in MIDP record stores and keeps an in-memory index of them, the entries
 * vector of CacheEntry objects. Blob data is split into record stores named by the running
 * recordCounter, and the index plus that counter are serialized into the single record of
 * "FILE_TBL". Resource entries only name files bundled under /smfres/ and hold no stored bytes.
 * entries stays empty until loadEntries reads the index, and most changes call saveEntries to
 * persist it. Separately, a property string lives in "smfproperties", and a sequence of temporary
 * stores named "~0", "~1" and so on is written and consumed in order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class RmsStorage {
    /**
     * In-memory index; findEntry and hasEntry match names with equals and take the first match in
     * vector order.
     */
    public static Vector entries;

    /**
     * Names passed to storeBytes, kept so removePending can remove those entries later; created on
     * first use.
     */
    private static Vector pendingNames;

    /**
     * Number of the last chunk store created; storeChunked pre-increments it for each chunk name,
     * and it is saved with the index.
     */
    private static int recordCounter;
    /**
     * Number of the next "~n" store that writeTempRecord creates.
     */
    private static int tempCounter;

    static {
        entries = new Vector(30);
        pendingNames = null;
        recordCounter = 0;
        tempCounter = 0;
    }

    public static final synchronized void deleteAll() {
        // Reloads the index from FILE_TBL first, so the chunk stores listed in the persisted index
        // are the ones deleted.
        loadEntries();
        
        for (int i = 0; i < entries.size(); i++) {
            CacheEntry ce = (CacheEntry) entries.elementAt(i);
            Vector chunks = ce.chunks;
            for (int j = 0; j < chunks.size(); j++) {
                String recordStore = chunks.elementAt(j).toString();
                try {
                    RecordStore.deleteRecordStore(recordStore);
                }
                catch (RecordStoreException ex2) {
                    // A failing delete is only logged and the loop continues with the remaining
                    // chunk stores.
                    ex2.printStackTrace();
                }
            }
            
        }
        
        try {
            RecordStore.deleteRecordStore("FILE_TBL");
        }
        catch (RecordStoreException ex3) {
            ex3.printStackTrace();
        }
        
        entries.removeAllElements();
        // With the counter reset, new chunk stores start again at "1".
        recordCounter = 0;
    }

    /**
     * Deletes every record store of the suite, including FILE_TBL, smfproperties and temp stores;
     * entries and recordCounter in memory are left as they were, and each failure is ignored.
     */
    public static void deleteAllRecordStores() {
        String[] array = RecordStore.listRecordStores();
        for (int i = 0; i < array.length; i++) {
            try {
                RecordStore.deleteRecordStore(array[i]);
            }
            catch (Exception ex) {}
        }
    }

    /**
     * Sums the recorded sizes of non-resource entries only, since resource bytes are not kept in
     * record stores.
     */
    public static int totalSize() {
        int n = 0;
        
        for (Enumeration elements = entries.elements(); elements.hasMoreElements();) {
            CacheEntry ce = (CacheEntry) elements.nextElement();
            if (!ce.resource) {
                n += ce.size;
            }
        }
        
        return n;
    }

    /**
     * Returns the free space reported by FILE_TBL, creating that store if absent, or -1 if opening
     * or querying fails; any exception while closing is ignored.
     */
    public static int getAvailableSize() {
        RecordStore recordStore = null;
        int sizeAvailable = -1;
        
        try {
            recordStore = RecordStore.openRecordStore("FILE_TBL", true);
            sizeAvailable = recordStore.getSizeAvailable();
        }
        catch (Exception ex) {}
        finally {
            try {
                recordStore.closeRecordStore();
            }
            catch (Exception ex2) {}
        }
        
        return sizeAvailable;
    }

    /**
     * Clears entries and rebuilds it from the first FILE_TBL record. The layout is: int counter,
     * int entry count, then for each entry a UTF name, a boolean resource flag, an int chunk
     * count, that many ints of chunk store numbers, an int size and a long timestamp. An empty
     * store leaves entries empty and recordCounter unchanged.
     */
    public static void loadEntries() {
        entries.removeAllElements();
        RecordStore openRecordStore = null;
        
        try {
            openRecordStore = RecordStore.openRecordStore("FILE_TBL", true);
            RecordEnumeration enumerateRecords = openRecordStore.enumerateRecords(null, null, false);
            if (enumerateRecords.hasNextElement()) {
            	byte[] nextRecord = enumerateRecords.nextRecord();
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(nextRecord);
                DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                recordCounter = dataInputStream.readInt();
                int count = dataInputStream.readInt();
                for (int i = 0; i < count; ++i) {
                    String name = dataInputStream.readUTF();
                    boolean resource = dataInputStream.readBoolean();
                    int chunkCount = dataInputStream.readInt();
                    Vector<Integer> vector = new Vector<Integer>();
                    for (int j = 0; j < chunkCount; ++j) {
                        vector.addElement(new Integer(dataInputStream.readInt()));
                    }
                    int size = dataInputStream.readInt();
                    long timestamp = dataInputStream.readLong();
                    entries.addElement(new CacheEntry(name, resource, chunkCount, vector, size, timestamp));
                }
                byteArrayInputStream.close();
                dataInputStream.close();
            }
            enumerateRecords.destroy();
            openRecordStore.closeRecordStore();
        }
        
        catch (Exception ex) {
            // On a read error, entries already parsed stay in the vector, so the index can be
            // partially loaded.
            ex.printStackTrace();
            try {
                openRecordStore.closeRecordStore();
            }
            catch (Exception ex2) {}
        }
    }

    /**
     * Serializes entries in the layout that loadEntries reads. It returns true once the new record
     * is added and the older records are removed, and false on any exception.
     */
    public static boolean saveEntries() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        RecordStore openRecordStore = null;
        
        try {
            openRecordStore = RecordStore.openRecordStore("FILE_TBL", true);
            RecordEnumeration enumerateRecords = openRecordStore.enumerateRecords(null, null, false);
            dataOutputStream.writeInt(recordCounter);
            dataOutputStream.writeInt(entries.size());
            
            if (entries.size() > 0) {
                for (int i = 0; i < entries.size(); ++i) {
                    CacheEntry ce = (CacheEntry) entries.elementAt(i);
                    String name = ce.name;
                    int chunkCount = ce.chunkCount;
                    Vector chunks = ce.chunks;
                    int size = ce.size;
                    long timestamp = ce.timestamp;
                    dataOutputStream.writeUTF(name);
                    dataOutputStream.writeBoolean(ce.resource);
                    dataOutputStream.writeInt(chunkCount);
                    
                    // Chunk ids are written only when chunkCount is non-zero, and then as many as
                    // the chunks vector holds.
                    if (chunkCount != 0) {
                        for (int j = 0; j < chunks.size(); ++j) {
                            dataOutputStream.writeInt(Integer.parseInt(chunks.elementAt(j).toString()));
                        }
                    }
                    
                    dataOutputStream.writeInt(size);
                    dataOutputStream.writeLong(timestamp);
                }
            }
            
            dataOutputStream.flush();
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            // the old index is deleted only once the new one is stored
            int newRecordId = openRecordStore.addRecord(byteArray, 0, byteArray.length);
            // The enumeration was opened before addRecord, so it lists the old records; the id
            // check skips the new one, leaving only the new index in FILE_TBL.
            while (enumerateRecords.hasNextElement()) {
                int nextRecordId = enumerateRecords.nextRecordId();
                if (nextRecordId != newRecordId) {
                    openRecordStore.deleteRecord(nextRecordId);
                }
            }
            byteArrayOutputStream.close();
            dataOutputStream.close();
            enumerateRecords.destroy();
            openRecordStore.closeRecordStore();
            
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            try {
                openRecordStore.closeRecordStore();
            }
            catch (Exception ex2) {}
            return false;
        }
    }

    /**
     * The name is queued for removePending before the write, so it is queued even when storing
     * fails.
     */
    public static final boolean storeBytes(final String s, final byte[] array) {
        if (pendingNames == null) {
            pendingNames = new Vector();
        }
        pendingNames.addElement(s);
        return storeChunked(s, array, array.length);
    }

    /**
     * Removes each entry whose name went through storeBytes; removeEntry ignores names no longer
     * present.
     */
    public static final void removePending() {
        if (pendingNames != null) {
            for (int i = 0; i < pendingNames.size(); i++) {
                removeEntry((String)pendingNames.elementAt(i));
            }
        }
    }

    // Splits the data into record stores of at most 20000 bytes, each named by the running counter.
    public static final boolean storeChunked(String s, final byte[] array, final int length) {
        if (array == null) {
            return false;
        }
        
        // The chunk count is length / 20000 + 1. For 45000 bytes that is 3 chunks of 20000, 20000
        // and 5000 bytes; for exactly 40000 it is also 3, and the last chunk holds 0 bytes.
        int chunkCount = length / 20000 + 1;
        int offset = 0;
        Vector<Integer> vector = new Vector<Integer>(chunkCount);
        
        for (int i = 0; i < chunkCount - 1; ++i) {
            try {
                RecordStore openRecordStore = RecordStore.openRecordStore(String.valueOf(++recordCounter), true);
                vector.addElement(new Integer(recordCounter));
                openRecordStore.addRecord(array, offset, 20000);
                offset += 20000;
                openRecordStore.closeRecordStore();
            }
            
            catch (Exception ex) {
                // On failure it returns without touching the index: chunk stores already written
                // stay, and recordCounter stays advanced.
                return false;
            }
        }
        
        try {
            final RecordStore recordStore = RecordStore.openRecordStore(new StringBuffer(String.valueOf(++recordCounter)).toString(), true);
            vector.addElement(new Integer(recordCounter));
            recordStore.addRecord(array, offset, length - offset);
            recordStore.closeRecordStore();
        }
        
        catch (Exception ex2) {
            return false;
        }
        
        final long currentTimeMillis = System.currentTimeMillis();
        
        // An older entry with the same name is removed first, which deletes its chunk stores
        // unless another entry shares them and saves the index, before the new entry is added.
        if (hasEntry(s)) {
            removeEntry(s);
        }
        
        entries.addElement(new CacheEntry(s, false, chunkCount, vector, length, currentTimeMillis));
        
        return saveEntries();
    }

    /**
     * Adds a resource entry and advances recordCounter without creating any store. The index is
     * not saved here, so the entry is persisted only by a later saveEntries. A same-named entry
     * already present is not removed, and lookups return whichever comes first.
     */
    public static final boolean storeLink(final String s, final int n) {
        final long currentTimeMillis = System.currentTimeMillis();
        ++recordCounter;
        final CacheEntry ce = new CacheEntry(s, n, currentTimeMillis);
        entries.addElement(ce);
        
        return true;
    }

    /**
     * Returns null for an unknown name or on any read failure.
     */
    public static byte[] loadBytes(String s) {
        byte[] array = null;
        int offset = 0;
        
        if (hasEntry(s)) {
            CacheEntry entry = findEntry(s);
            if (!entry.resource) {
                // The array is sized from the recorded size. Each chunk store's first record is
                // copied in at the running offset, so chunks must be read in the order stored in
                // the chunks vector.
                array = new byte[entry.size];
                
                try {
                    for (int i = 0; i < entry.chunks.size(); ++i) {
                        RecordStore openRecordStore = RecordStore.openRecordStore(entry.chunks.elementAt(i).toString(), true);
                        RecordEnumeration enumerateRecords = openRecordStore.enumerateRecords(null, null, false);
                        int nextRecordId = enumerateRecords.nextRecordId();
                        openRecordStore.getRecord(nextRecordId, array, offset);
                        offset += openRecordStore.getRecordSize(nextRecordId);
                        enumerateRecords.destroy();
                        openRecordStore.closeRecordStore();
                    }
                    
                    return array;
                }
                
                catch (Exception ex) {
                    return null;
                }
            }
            
            // Resource entries are read from the bundled /smfres/ files
            if (s.startsWith("/")) {
                // A leading slash is dropped so that, for example, "/img/a.png" becomes
                // "/smfres/img/a.png" before PathHelper.resolve.
                s = s.substring(1, s.length());
            }
            
            PathHelper.init();
            final InputStream resourceAsStream = RmsStorage.class.getResourceAsStream(PathHelper.resolve("/smfres/" + s));
            if (resourceAsStream == null) {
                return null;
            }
            
            array = new byte[entry.size];
            
            try {
                // readFully needs exactly entry.size bytes; a shorter file throws EOFException, an
                // IOException, and the method returns null.
                new DataInputStream(resourceAsStream).readFully(array);
            }
            
            catch (IOException ex4) {
                ex4.printStackTrace();
                array = null;
            }
            
            finally {
                if (resourceAsStream != null) {
                    try {
                        resourceAsStream.close();
                    }
                    
                    catch (IOException ex5) {
                        ex5.printStackTrace();
                    }
                }
            }
        }
        
        return array;
    }

    /**
     * Returns the first entry with an equal name, or null; a null name throws
     * NullPointerException, which hasEntry guards against.
     */
    private static CacheEntry findEntry(final String anObject) {
        CacheEntry ce = null;
        for (int i = 0; i < entries.size(); i++) {
            if (anObject.equals(((CacheEntry)entries.elementAt(i)).name)) {
                ce = (CacheEntry)entries.elementAt(i);
                break;
            }
        }
        return ce;
    }

    public static boolean hasEntry(final String anObject) {
        if (anObject == null) {
            return false;
        }
        
        if (entries.size() > 0) {
            for (int i = 0; i < entries.size(); ++i) {
                if (anObject.equals(((CacheEntry)entries.elementAt(i)).name)) {
                    return true;
                }
            }
            return false;
        }
        
        return false;
    }

    /**
     * Removes every index position whose name matches, deletes the chunk stores no other entry
     * uses, then saves the index and returns true. It returns false, without saving, when the name
     * is absent or null.
     */
    public static boolean removeEntry(final String anObject) {
        if (hasEntry(anObject)) {
            for (int i = 0; i < entries.size(); ++i) {
                if (anObject.equals(((CacheEntry)entries.elementAt(i)).name)) {
                    final CacheEntry ce = findEntry(anObject);
                    entries.removeElementAt(i);
                    final CacheEntry ce2 = ce;
                    if (ce2 != null && !ce2.resource) {
                        final String name = ce2.name;
                        
                        try {
                        	for(int k = 0;k<ce2.chunks.size();k++){
	                            int n = Integer.parseInt(ce2.chunks.elementAt(k).toString());
	                            String s = name;
	                            int n2 = n;
	                            boolean b = false;
	                            int j = 0;
	                            // A chunk store is deleted only if no other entry still uses it
	                            while (j < entries.size()) {
	                            	CacheEntry ce3 = (CacheEntry)entries.elementAt(j);
	                                // Only non-resource entries with a different name count as
	                                // sharers; copies made by copyEntry share chunk numbers this
	                                // way, so their data survives.
	                                if (!ce3.resource && !ce3.name.equals(s)) {
	                                    for (int l = 0; l < ce3.chunks.size(); ++l) {
	                                        if (n2 == Integer.parseInt(ce3.chunks.elementAt(l).toString())) {
	                                            b = true;
	                                            break;
	                                        }
	                                    }
	                                }
	                                if (b) {
	                                	break;
	                                }
	                                ++j;
	                            }
	                            if (!b) {
	                                RecordStore.deleteRecordStore(String.valueOf(n));
	                            }
                        	}
                        }
                        
                        catch (Exception ex2) {}
                    }
                }
            }
            saveEntries();
            return true;
        }
        
        return false;
    }

    /**
     * Makes s2 an entry with the same chunks vector, size and chunk count as s and a fresh
     * timestamp, so the two share chunk stores. A previous s2 entry is only dropped from the
     * index; its chunk stores are not deleted here. It returns false when s is absent.
     */
    public static boolean copyEntry(String s, final String s2) {
        if (hasEntry(s)) {
            CacheEntry ce = findEntry(s2);
            CacheEntry ce2 = findEntry(s);
            long currentTimeMillis = System.currentTimeMillis();
            ce2 = new CacheEntry(s2, false, ce2.chunkCount, ce2.chunks, ce2.size, currentTimeMillis);
            entries.addElement(ce2);
            
            if (ce != null && ce2 != ce) {
                entries.removeElement(ce);
            }
            
            saveEntries();
            return true;
        }
        return false;
    }

    /**
     * An existing entry named like the target is removed first. The source entry still carries its
     * old name during that removal, so chunks it shares with the target are kept. The index is
     * then saved with the new name.
     */
    public static boolean renameEntry(String s, final String name) {
        if (hasEntry(s)) {
            CacheEntry entry = findEntry(s);
            if (!s.equals(name)) {
                removeEntry(name);
            }
            entry.name = name;
            saveEntries();
            return true;
        }
        return false;
    }

    /**
     * Returns record 1 of "smfproperties" decoded with the platform default charset. It returns
     * null when the store does not exist, since it is opened without create, or when record 1 is
     * missing; both cases throw RecordStoreException subclasses.
     */
    public static final String loadProperties() {
        String s = null;
        RecordStore recordStore = null;
        
        try {
            recordStore = RecordStore.openRecordStore("smfproperties", false);
            s = new String(recordStore.getRecord(1));
        }
        catch (RecordStoreException ex) {}
        finally {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                }
                catch (RecordStoreNotOpenException ex2) {
                    ex2.printStackTrace();
                }
                catch (RecordStoreException ex3) {
                    ex3.printStackTrace();
                }
            }
        }
        
        return s;
    }

    public static final void saveProperties(final String s) {
        RecordStore recordStore = null;
        final byte[] bytes = s.getBytes();

        try {
            recordStore = RecordStore.openRecordStore("smfproperties", true);
            // On a new store, setRecord on id 1 fails because no record exists; the catch then
            // adds the record, and in an empty MIDP store the first added record gets id 1.
            recordStore.setRecord(1, bytes, 0, bytes.length);            
        }

        catch (RecordStoreException ex) {
            if (recordStore != null) try {
				recordStore.addRecord(bytes, 0, bytes.length);
			} catch (RecordStoreNotOpenException ex2) {
				ex2.printStackTrace();
			} catch (RecordStoreException ex3) {
				ex3.printStackTrace();
			}

        }
        
        
        finally {
        	if (recordStore != null) try {
            	recordStore.closeRecordStore();
            } catch (RecordStoreNotOpenException ex2) {
                ex2.printStackTrace();
            } catch (RecordStoreException ex3) {
                ex3.printStackTrace();
            }
        	
        }

    }

    // Reads temporary record store "~n" into the array and deletes the previous one
    public static final boolean readTempRecord(int n, byte[] array, int length) {
        // Record store numbers advance one at a time: reading "~n" first deletes "~(n-1)", so each
        // temp store is freed once the next is read. The first record of "~n" is copied into array
        // from offset 0. Because the store is opened with create, a missing "~n" is created empty
        // and the read then fails, returning false.
        try {
            if (n > 0) {
                try {
                    RecordStore.deleteRecordStore(new StringBuffer("~").append(n - 1).toString());
                }
                catch (Exception ex) {}
            }
            
            RecordStore recordStore = RecordStore.openRecordStore(new StringBuffer("~").append(n).toString(), true);
            RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, false);
            n = recordEnumeration.nextRecordId();
            recordStore.getRecord(n, array, 0);
            n = recordStore.getRecordSize(n);
            recordEnumeration.destroy();
            recordStore.closeRecordStore();
            
            return true;
        }
        
        catch (Exception ex2) {
            ex2.printStackTrace();
            return false;
        }
    }

    /**
     * Resets the temp counter and deletes every store whose name starts with "~"; the first
     * failing delete stops the loop and returns false.
     */
    public static final boolean clearTempRecords() {
        try {
            tempCounter = 0;
            String[] recordStores;
            for (int length = (recordStores = RecordStore.listRecordStores()).length, i = 0; i < length; i++) {
                final String s = recordStores[i];
                if (s.startsWith("~")) {
                    RecordStore.deleteRecordStore(s);
                }
            }
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();

        }
        return false;
    }

    /**
     * Writes the first length bytes into store "~tempCounter". The counter advances only after
     * addRecord succeeds, so a failed write is retried under the same name.
     */
    public static final boolean writeTempRecord(final byte[] array, final int n, final int length) {
        try {
            final RecordStore openRecordStore = RecordStore.openRecordStore(new StringBuffer("~").append(String.valueOf(tempCounter)).toString(), true);
            openRecordStore.addRecord(array, 0, length);
            ++tempCounter;
            openRecordStore.closeRecordStore();
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();

        }
        return false;
    }
}
