package biz.garvitix.smartface.player;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.file.FileConnection;

import unnamed.CacheEntry;
import unnamed.ExposedByteStream;
import unnamed.LoadingScreen;
import unnamed.RmsStorage;
import unnamed.SoapClient;
import unnamed.StorageUtil;

/**
 * All state is static, so only one batch can run at a time. Progress runs from 20 to 100, split
 * evenly across files.
 */
public final class ResourceDownloader {

    public static boolean aborted;
    private static Vector resources;
    private static LoadingScreen progressScreen;
    private static int downloadedBytes;
    private static int progressBase;
    private static int totalProgress;
    private static float progressPerFile;
    private static ContentConnection connection;
    private static int bytesRead;
    private static int contentLength;
    private static boolean unknownLength;

    static ContentConnection getConnection() {
        return connection;
    }

    static LoadingScreen getProgressScreen() {
        return progressScreen;
    }

    static int getDownloadedBytes() {
        return downloadedBytes;
    }

    static int getBytesRead() {
        return bytesRead;
    }

    static boolean isUnknownLength() {
        return unknownLength;
    }

    static int getTotalProgress() {
        return totalProgress;
    }

    static float getProgressPerFile() {
        return progressPerFile;
    }

    static int getContentLength() {
        return contentLength;
    }

    static void setProgressBase(int base) {
        progressBase = base;
    }

    static int getProgressBase() {
        return progressBase;
    }

    /**
     * Reads the whole response into memory. A known length gets an exact buffer; length -1 grows a
     * stream until end of input. Any read failure becomes a plain IOException, and the progress
     * screen is told of failure only if aborted is set.
     */
    private static byte[] download(String url, String path) throws IOException {
        byte[] buf = null;
        TimerTask progressTask = null;
        String adr = url;

        adr = SoapClient.toHttpUrl(adr);
        connection = (ContentConnection) Connector.open(adr);
        DataInputStream in = null;
        try {
            in = connection.openDataInputStream();
            // getLength returns -1 when the server sends no length.
            contentLength = (int) connection.getLength();
            unknownLength = contentLength == -1;
            bytesRead = 0;

            int totalRead = 0, key;

            try {
                progressTask = new ProgressTimerTask(in);
                // Polls the stream every 500 ms for progress. It is cancelled in the finally
                // block.
                AppController.getInstance().renderer.schedule(progressTask, 0, 500);
                ExposedByteStream baos = null;
                if (unknownLength) {
                    baos = new ExposedByteStream();
                } else {
                    buf = new byte[contentLength];
                }
                try {
                    do {
                        if (unknownLength) {
                            if ((key = in.read()) == -1) {
                                break;
                            }
                            baos.write((byte) key);
                            bytesRead++;
                        } else {
                            if (totalRead >= contentLength) {
                                break;
                            }
                            buf[totalRead++] = in.readByte();
                            bytesRead++;
                        }
                    } while (true);
                    if (unknownLength) {
                        buf = baos.toByteArray();
                        baos.close();
                    }
                } catch (IOException e) {
                    if (aborted) {
                        progressScreen.setResult(false);
                    }
                    throw new IOException();
                }
                if (path != null) {
                    if (path.startsWith("#")) {
                        int total1 = 0;
                        for (Enumeration enumeration = StorageUtil.getEntries().elements(); enumeration.hasMoreElements();) {
                            CacheEntry entry = (CacheEntry) enumeration.nextElement();
                            if (entry.name.startsWith("#")) {
                                total1 += entry.size;
                            }
                        }
                        // remove the other "#" entries once the new one is in
                        if (total1 > 0) {
                            // Works on a snapshot because entries are removed while iterating.
                            for (Enumeration li = ResourceUpdater.snapshot(StorageUtil.getEntries()).elements(); li.hasMoreElements();) {
                                CacheEntry entry = (CacheEntry) li.nextElement();
                                if (entry.name.startsWith("#") && !entry.name.equals(path)) {
                                    StorageUtil.remove(entry.name);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new IOException();
            }
        } finally {
            // These run even when the download fails. The += casts the float sum to int, so each
            // file adds a truncated share: with 3 files, 20 + 3 × 26 ends at 98, not 100.
            downloadedBytes += bytesRead;
            totalProgress += progressPerFile;

            if (in != null) {
                in.close();
            }

            if (connection != null) {
                connection.close();
                connection = null;
            }

            if (progressTask != null) {
                progressTask.cancel();
            }
        }
        return buf;
    }

    /**
     * Each resource takes three consecutive elements: url, path and a Boolean. processResources
     * reads them with a stride of 3. true writes to a file connection at path; false caches under
     * path in storage.
     */
    public static final void addResource(String url, String path,
            boolean download) {
        if (resources == null) {
            resources = new Vector();
        }
        resources.addElement(url);
        resources.addElement(path);
        resources.addElement(new Boolean(download));
    }

    /**
     * Returns at once when the list is empty. With 4 resources (12 elements), each file is worth
     * (100 - 20) / 4 = 20.0. An IOException or SecurityException ends the batch, and the entries
     * left over are discarded because the list is always cleared.
     */
    public static final void processResources() {
        if (resources == null || resources.size() == 0) {
            return;
        }
        aborted = false;
        progressScreen = LoadingScreen.getCurrent();
        if (progressScreen != null) {
            progressScreen.active = true;
            progressScreen.setStage(10);
        }
        totalProgress = 20;
        progressBase = 0;
        downloadedBytes = 0;
        progressPerFile = (100.0F - totalProgress) / (resources.size() / 3);
        if (progressScreen != null) {
            progressScreen.active = true;
            progressScreen.setStage(2);
            progressScreen.begin();
        }
        try {
            for (int i = 0; i < resources.size(); i += 3) {
                boolean download = ((Boolean) resources.elementAt(i + 2)).booleanValue();
                String url = (String) resources.elementAt(i + 0);
                String path = null;

                if (download) {
                    path = (String) resources.elementAt(i + 1);
                    byte[] bytes = download(url, path);
                    // bytesRead holds the byte count of the download that just finished.
                    int length = bytesRead;
                    String filename = path;

                    byte[] data = bytes;
                    FileConnection fc = null;
                    DataOutputStream dout = null;
                    try {
                        fc = (FileConnection) Connector.open(filename,
                                Connector.READ_WRITE);

                        if (!fc.exists()) {
                            fc.create(); 
                        } else {
                            // Truncated first so that shorter content leaves no old trailing
                            // bytes.
                            fc.truncate(0);
                        }
                        dout = fc.openDataOutputStream();
                        dout.write(data, 0, length);

                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    } finally {
                        if (fc != null) {
                            try {
                                fc.close();
                            } catch (IOException ignored) {
                            }
                        }
                        if (dout != null) {
                            try {
                                dout.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                } else {
                    path = (String) resources.elementAt(i + 1);
                    // Entries that are already cached are not downloaded again.
                    if (!RmsStorage.hasEntry(path)) {
                        byte[] bytes = download(url, path);
                        int length = bytesRead;
                        StorageUtil.saveAt(bytes, length, path);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } finally {
            if (resources != null) {
                resources.removeAllElements();
            }
            if (progressScreen != null) {
                progressScreen.end();
                progressScreen.active = false;
                progressScreen.hide();
            }
        }
    }
}
