/*
 * Writes game files into record storage in two ways. applyBundledFiles registers the files listed
 * in an index shipped as a resource. applyUpdate walks a downloaded bundle of actions that store,
 * rename, copy or remove stored files. Bundle reads go through readByte, readInt and
 * readUnsignedByte, which take bytes either straight from the stream or, in buffered mode, from
 * temporary records that readAllToBuffer fills first. A marker entry tracks the update's step
 * until the update finishes without failure.
 */
package biz.garvitix.smartface.player;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.TimerTask;
import java.util.Vector;

import unnamed.CacheEntry;
import unnamed.LoadingScreen;
import unnamed.PathHelper;
import unnamed.RmsStorage;
import unnamed.StorageUtil;

/**
 * Game file updater class. This deals with the incoming bundle
 * of game files.
 */
public class ResourceUpdater {
	
	/**
	 * Count of bundle bytes consumed so far. It is volatile so that a reader on another thread
	 * sees the writes made by the update loop.
	 */
	static volatile int progress = 0;
	
	static volatile float progressStep;

	/**
	 * The index is a series of UTF path and int size pairs read until end of stream, kept flat in
	 * the vector at even and odd positions. Backslashes become slashes and paths under datatables/
	 * gain a leading slash, so datatables\a.xml is linked as /datatables/a.xml. The result is
	 * whether the entry table was saved.
	 */
	public static boolean applyBundledFiles() {
		PathHelper.init();
		DataInputStream stream = new DataInputStream(ResourceUpdater.class.getResourceAsStream(PathHelper.resolve("/smfres/files")));
		Vector extracted = new Vector();
		try {
			for (;;) {
				String filePath = stream.readUTF();
				int fileSize = stream.readInt();
				extracted.addElement(filePath);
				extracted.addElement(new Integer(fileSize));
			}
		} catch (EOFException e) {
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < extracted.size(); i += 2) {
			String rawPath = (String) extracted.elementAt(i);
			int size = ((Integer) extracted.elementAt(i + 1)).intValue();
			String processedPath = rawPath.replace('\\', '/');
			if (processedPath.startsWith("datatables/")) {
				processedPath = new StringBuffer("/").append(processedPath).toString();
			}
			int sz = size;
			RmsStorage.storeLink(processedPath, sz);
		}
		boolean success = RmsStorage.saveEntries();
		return success;
	}

	/**
	 * Expected bundle size. The update checker sets it from the server's fileSize, and applyUpdate
	 * then overwrites it from the bundle header.
	 */
	public static int totalSize = 0;

	private static DataInputStream stream;

	private static byte[] buffer;

	private static int bufferLength = 0;

	private static int bufferReadPos = 0;

	private static boolean useBuffer;

	private static boolean bufferReady = false;
	
	/**
	 * Copies the whole input stream into temporary records, 20000 bytes per record.
	 */
	private static void readAllToBuffer() {
		DataInputStream tempStream = stream;
		bufferLength = 0;
		bufferReadPos = 0;
		try {
			int tempValue = tempStream.read();
			byte[] tempBuffer = new byte[20000];
			int tempIndex = 0;
			while (tempValue != -1) {
				tempBuffer[tempIndex] = (byte) tempValue;
				++bufferLength;
				++tempIndex;
				// Each full chunk is flushed and the same array is reused, so afterwards buffer
				// holds only the last chunk and bufferLength holds the total. For example, 45000
				// bytes make records of 20000, 20000 and 5000 bytes.
				if (tempIndex == 20000) {
					RmsStorage.writeTempRecord(tempBuffer, 0, 20000);
					tempIndex = 0;
				}
				tempValue = tempStream.read();
			}
			if (tempIndex != 0) {
				RmsStorage.writeTempRecord(tempBuffer, 0, tempIndex);
			}
			buffer = tempBuffer;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				tempStream.close();
			} catch (Exception e) {
			}
		}
	}

	private static byte readByte() throws IOException {
		byte result;
		if (useBuffer) {
			int value = readUnsignedByte();
			if (value == -1) {
				throw new EOFException("STREAM EOF");
			}
			result = (byte) value;
		} else {
			result = stream.readByte();
		}
		return result;
	}

	private static int readInt() throws IOException {
		int result;
		if (useBuffer) {
			int byte1 = readUnsignedByte();
			int byte2 = readUnsignedByte();
			int byte3 = readUnsignedByte();
			int byte4 = readUnsignedByte();
			if (byte1 == -1 || byte2 == -1 || byte3 == -1 || byte4 == -1) {
				throw new EOFException();
			}
			result = (byte1 << 24) + ((byte2 & 255) << 16) + ((byte3 & 255) << 8)
					+ (byte4 & 255);
		} else {
			result = stream.readInt();
		}
		return result;
	}

	/**
	 * Returns the next byte or -1 at the end. In buffered mode the bytes are
	 * loaded back from the temporary records chunk by chunk.
	 */
	private static int readUnsignedByte() throws IOException {
		int result;
		if (useBuffer) {
			if (bufferReadPos == bufferLength) {
				result = -1;
			} else {
				// Reaching a 20000-byte boundary loads the matching record into buffer; position
				// 40000, for example, loads record 2.
				if (bufferReadPos % 20000 == 0) {
					RmsStorage.readTempRecord(bufferReadPos / 20000, buffer, 0);
				}
				byte value = buffer[bufferReadPos % 20000];
				++bufferReadPos;
				result = value + 256;
			}
		} else {
			result = stream.read();
		}
		return result;
	}
	
	static boolean isUsingBuffer() {
		return useBuffer;
	}
	
	static boolean isBufferReady() {
		return bufferReady;
	}
	
	static int getBufferLength() {
		return bufferLength;
	}

	/**
	 * Applies an update bundle. Each entry starts with an action code:
	 * 0 stores a file, 1 renames, 2 removes by prefix, 3 copies and
	 * 4 removes all entries except the update marker.
	 */
	public static void applyUpdate(DataInputStream input, LoadingScreen screen, boolean enableBuffering) {
		// The marker saved before and after buffering records the mode and the step reached. It is
		// removed only when every action and the final save succeed.
		stream = input;
		StorageUtil.saveText(new StringBuffer().append("safeupdate:").append(enableBuffering).append(",step=0").toString(), "~onupdatenow");
		useBuffer = enableBuffering;
		bufferReady = false;
		screen.begin();

		// Integer division happens before widening to float, so the remainder is dropped: 12345
		// gives 123.
		progressStep = totalSize / 100;

		TimerTask task = new ProgressUpdater(screen);
		AppController.getInstance().renderer.schedule(task, 250L, 100L);

		if (enableBuffering) {
			readAllToBuffer();
			bufferReady = true;
		}

		StorageUtil.saveText(new StringBuffer().append("safeupdate:").append(enableBuffering).append(",step=1").toString(),
				"~onupdatenow");

		boolean failed = false;

		try {
			// Multi-byte numbers in the bundle are little-endian, so each readInt result is
			// byte-swapped. The first int is the bundle's total size.
			totalSize = swapEndian(readInt());
			int value;

			progress = progress + 4;
			progress = 0;

			// Each pass reads one action byte. The loop stops at end of data or after the first
			// pass that sets failed. Unknown codes are skipped without reading any payload.
			do {
				System.gc();
				value = readUnsignedByte();
				if (value == -1) {
					break;
				}

				byte action = (byte) value;
				++progress;
				Enumeration entryEnumeration;
				String filename;
				String fileDest;
				
				switch (action) {
				case 0:
					// A file entry is a name length, the name, a data length and the data, with
					// both lengths little-endian.
					filename = readString(swapEndian(readInt()));
					fileDest = filename.replace('\\', '/');
					if (fileDest.startsWith("datatables/")) {
						fileDest = new StringBuffer().append("/").append(fileDest).toString();
					}

					int length = swapEndian(readInt());
					progress += 4;
					byte[] bytes = new byte[length];

					for (int index = 0; index < length; ++index) {
						bytes[index] = readByte();
						++progress;
					}

					failed |= !StorageUtil.save(bytes, fileDest);
					break;

				case 1:
					String from = readString(swapEndian(readInt()));
					String to = readString(swapEndian(readInt()));
					failed |= !StorageUtil.rename(from, to);
					break;

				case 2:
					String filter = readString(swapEndian(readInt()));
					// Matching is by plain name prefix, so a filter of /datatables/7 also matches
					// /datatables/70.
					entryEnumeration = snapshot(StorageUtil.getEntries()).elements();

					while (entryEnumeration.hasMoreElements()) {
						fileDest = ((CacheEntry) entryEnumeration.nextElement()).name;
						if (fileDest.startsWith(filter)) {
							failed |= !StorageUtil.remove(fileDest);
						}
					}

					break;

				case 3:
					String copyFrom = readString(swapEndian(readInt()));
					String copyTo = readString(swapEndian(readInt()));
					failed |= !StorageUtil.copy(copyFrom, copyTo);
					break;

				case 4:
					Vector entries = StorageUtil.getEntries();
					entryEnumeration = snapshot(entries).elements();

					while (entryEnumeration.hasMoreElements()) {
						String entryName = entryEnumeration.nextElement().toString();
						// The marker entry is kept so that it stays in storage if a later action
						// fails.
						if (!entryName.equals("~onupdatenow")) {
							failed |= !StorageUtil.remove(entryName);
						}
					}
					break;

				default:
					break;
				}
			} while (!failed);
		} catch (IOException e) {
			failed = true;
			e.printStackTrace();
		} finally {

			try {
				stream.close();
			} catch (IOException e) {
			}

			stream = null;
		}

		// The progress task is stopped and the entry table is saved even after a read error.
		// Temporary records are cleared only when buffering filled them.
		task.cancel();
		failed |= !RmsStorage.saveEntries();
		screen.end();
		if (enableBuffering) {
			RmsStorage.clearTempRecords();
		}
		if (!failed) {
			StorageUtil.remove("~onupdatenow");
		}
	}

	/**
	 * A copy of the entry table, so that entries can be removed while it is walked.
	 */
	static Vector snapshot(Vector entries) {
		Vector copy = new Vector(entries.size());
		for (int i = 0; i < entries.size(); ++i) {
			copy.addElement(entries.elementAt(i));
		}
		return copy;
	}

	/**
	 * Reverses the byte order of a 32-bit value.
	 */
	private static int swapEndian(int value) {
		// Each byte moves to its mirrored position, and the top byte is shifted unsigned. So
		// 0x01020304 becomes 0x04030201, and 0xFF000000 becomes 0x000000FF.
		return ((value & 255) << 24) + ((value & '\uff00') << 8) + ((value & 16711680) >> 8) + (value >>> 24);
	}

	/**
	 * Reads exactly length bytes and decodes them with the platform's default charset.
	 */
	private static String readString(int length) throws IOException {
		byte[] byteArr = new byte[length];

		for (int i = 0; i < byteArr.length; ++i) {
			byteArr[i] = readByte();
		}

		String str = new String(byteArr);
		return str;
	}
}
