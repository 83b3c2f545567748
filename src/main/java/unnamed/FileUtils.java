/*
 * Instances hold named entries (NodeRef around SettingEntry) and build a SoapMessage from the
 * CDATA section of a template; its toXml is the request body. Call setItems before parseDocument,
 * because the message is built from the items held at that time, and call parseDocument before
 * getContent, or document is still null. Static helpers use the JSR-75 file API to list, read and
 * test files and to decode images. Most of them close their connection in finally and log I/O
 * errors rather than throw; listFiles and readJpeg rethrow any failure unchecked.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

import biz.garvitix.smartface.player.AppController;

public class FileUtils {
  private String path;
  private SoapMessage document;
  private Vector items;
  private int count;

  public FileUtils(String path) {
    this.count = 0;
    this.items = new Vector(3);
    this.path = path;
    CodecUtil.splitString(this.path, "/");
    this.document = null;
  }

  /**
   * Returns null for an index past the end, while a negative index reaches elementAt and throws.
   */
  public final NodeRef getItem(int index) {
    NodeRef item = null;
    if (index < this.items.size()) {
      item = (NodeRef)this.items.elementAt(index);
    }

    return item;
  }

  public final void setItems(String[] names, Object[] values) {
    // Replaces earlier items, pairing names and values by index, so values must be at least as
    // long as names and hold SettingEntry objects.
    this.items = new Vector(names.length);

    for(int i = 0; i < names.length; ++i) {
      SettingEntry entry = (SettingEntry)values[i];
      this.items.addElement(new NodeRef(names[i], entry));
      ++this.count;
    }

  }

  public final void parseDocument(String text) {
    // The text must hold a CDATA section: +9 skips the opener's nine characters, and a missing ]]>
    // makes end -1, so substring throws.
    String afterStart = text.substring(text.indexOf("<![CDATA[") + 9, text.length());
    int end = afterStart.indexOf("]]>");
    String content = afterStart.substring(0, end).trim();
    content = ColorUtil.replace(content, "\n", "");
    // All newlines are dropped first, then one is put back after each ?>, so an XML declaration
    // ends its own line.
    content = ColorUtil.replace(content, "?>", "?>\n");
    this.document = new SoapMessage(content, this.items, this);
  }

  public final String getContent() {
    return this.document.toXml();
  }

  public FileUtils() {
  }

  /**
   * Recursively appends one six-string row per file: id, blank, name, full path, modification time
   * as text, and size. Ids count on from nextId by rows already present, e.g. nextId 10 with 3
   * rows gives 13. Names are appended to directory directly, so it must end with '/'.
   */
  public static void listFiles(Vector files, String directory, Integer nextId) {
    try {
      FileConnection connection;
      Enumeration entries = (connection = (FileConnection)Connector.open(directory, Connector.READ)).list();

      while(true) {
        // Closes whatever the previous pass opened, the directory at first and then each entry,
        // subdirectories included.
        connection.close();
        if (!entries.hasMoreElements()) {
          return;
        }

        String entryPath = directory + entries.nextElement().toString();
        if ((connection = (FileConnection)Connector.open(entryPath)).isDirectory()) {
          listFiles(files, entryPath, nextId);
          continue;
        }

        String[] row = new String[6];
        row[0] = String.valueOf(nextId.intValue() + files.size());
        row[1] = "";
        row[2] = connection.getName();
        row[3] = entryPath;
        Date modified = new Date();
        modified.setTime(connection.lastModified());
        row[4] = modified.toString();
        row[5] = String.valueOf(connection.fileSize());
        files.addElement(row);
      }
    } catch (Throwable thrown) {
      throw FileUtils.<RuntimeException>rethrow(thrown);
    }
  }

  public static Image loadImage(String path) {
    Connection connection = null;
    Image image = null;

    try {
      FileConnection fileConnection = (FileConnection)Connector.open(path, Connector.READ);
      connection = fileConnection;
      DataInputStream stream = fileConnection.openDataInputStream();
      // The size is cast to int and the whole file is read into one array.
      byte[] bytes = new byte[(int)fileConnection.fileSize()];
      try {
        stream.readFully(bytes);
      } finally {
        stream.close();
      }
      // FF D8 is the JPEG start-of-image marker; the preview image embedded after it is shown if there is one
      if (bytes.length > 1 && (bytes[0] & 255) == 255 && (bytes[1] & 255) == 216) {
        try {
          image = readJpeg(new DataInputStream(new ByteArrayInputStream(bytes, 2, bytes.length - 2)));
        } catch (Exception e) {
          // no embedded preview: the whole file is the picture
        }
      }
      if (image == null) {
        try {
          image = Image.createImage(bytes, 0, bytes.length);
        } catch (Exception e) {
          image = AppController.getInstance().getUnknownImage();
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (connection != null) {
        try {
          connection.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

    }

    // Any failure above leaves image null, so the unknown-image placeholder is returned.
    if (image != null) {
      return image;
    }
    return AppController.getInstance().getUnknownImage();
  }

  /**
   * Copies from the first FF D8 marker through the next FF D9 marker into a buffer and decodes
   * that buffer as an image.
   */
  public static Image readJpeg(DataInputStream stream) {
    try {
      int next = 0;
      int count = 0;
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      int current;

      // skip ahead to the next FF D8 start-of-image marker
      do {
        // Reads up to a 0xFF byte and throws at end of stream. When the byte after it is not D8,
        // that byte starts the next search.
        for(current = next; current != 255; current = stream.read()) {
          if (current == -1) {
            throw new RuntimeException();
          }
        }
      } while(((next = stream.read()) & 255) != 216);

      out.write(current);
      out.write(next);

      // copy everything up to and including the FF D9 end-of-image marker
      while(true) {
        if (current == 255) {
          current = stream.read();
          out.write(current);
          if ((current & 255) == 217) {
            try {
              stream.close();
            } catch (IOException e) {
              e.printStackTrace();
            }

            byte[] bytes = out.toByteArray();
            return Image.createImage(bytes, 0, bytes.length);
          }
          continue;
        }

        // After end of stream, read keeps returning -1, so the count cap ends the loop with an
        // exception when no FF D9 arrives. The cap only counts bytes that follow a non-FF byte.
        current = stream.read();
        out.write(current);
        if (++count > 100000) {
          throw new RuntimeException();
        }
      }
    } catch (Throwable thrown) {
      throw FileUtils.<RuntimeException>rethrow(thrown);
    }
  }

  /**
   * Returns null when the file cannot be opened; the connection is closed in finally either way.
   */
  public static DataInputStream openInputStream(String path) {
    DataInputStream stream = null;
    Connection connection = null;

    try {
      FileConnection fileConnection = (FileConnection)Connector.open(path, Connector.READ);
      connection = fileConnection;
      stream = fileConnection.openDataInputStream();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (connection != null) {
        try {
          connection.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

    }

    return stream;
  }

  /**
   * Returns false on an I/O failure as well as for a missing file.
   */
  public static boolean fileExists(String path) {
    Connection connection = null;

    try {
      FileConnection fileConnection = (FileConnection)Connector.open(path, Connector.READ);
      connection = fileConnection;
      return fileConnection.exists();
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    } finally {
      if (connection != null) {
        try {
          connection.close();
        } catch (IOException e) {
        }
      }

    }
  }

  /**
   * Returns 0 on an I/O failure, and sizes beyond the int range are cut by the cast.
   */
  public static int getFileSize(String path) {
    Connection connection = null;

    try {
      FileConnection fileConnection = (FileConnection)Connector.open(path, Connector.READ);
      connection = fileConnection;
      return (int)fileConnection.fileSize();
    } catch (IOException e) {
      e.printStackTrace();
      return 0;
    } finally {
      if (connection != null) {
        try {
          connection.close();
        } catch (IOException e) {
        }
      }

    }
  }

  // lets checked exceptions pass through methods that do not declare them
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // At call sites T is inferred as RuntimeException, so the unchecked cast throws the original
    // throwable unchanged. The return type lets callers write throw rethrow(...).
    throw (T)thrown;
  }
}
