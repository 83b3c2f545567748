/*
 * HTTP request element built from resource data. load reads the URL, the method and parameter
 * pairs. setTarget records where the answer goes and queues the task; run then builds a
 * form-encoded query and sends it as a GET query string or a POST body. A DataSet target gets one
 * new row, and an AnimatedImage or FrameAnimation target gets the bytes stored under a fresh id.
 * Any other element gets the text in the named property. Event 7 reports success and event 8
 * failure.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import biz.garvitix.smartface.player.AppController;

public final class HttpTask extends Element implements Loadable, Runnable {
  private String url;
  private String method;
  private boolean sendUserInfo;
  /**
   * Parallel to paramValues by index; both stay null when the resource has no parameters.
   */
  private Vector paramNames;
  private Vector paramValues;
  private Object target;
  private String targetKey;

  public final void load(int ownerId, ResourceReader reader) {
    this.pageId = ownerId;
    this.url = reader.readString();
    // Anything other than exactly GET becomes POST.
    this.method = reader.readString().equals("GET") ? "GET" : "POST";
    byte paramCount;
    if ((paramCount = reader.readByte()) != 0) {
      this.paramNames = new Vector(paramCount);
      this.paramValues = new Vector(paramCount);

      for(int i = 0; i < paramCount; ++i) {
        this.paramNames.addElement(reader.readString());
        this.paramValues.addElement(reader.readString());
      }
    }

    this.sendUserInfo = reader.readFlag(0);
    AppController.getInstance().renderer.readEvents(this, reader);
    reader.readObjectArray();
  }

  public final void run() {
    HttpConnection connection = null;
    DataOutputStream output = null;
    DataInputStream input = null;
    StringBuffer buffer = new StringBuffer(100);

    try {
      String query;
      if (this.paramNames != null && this.paramNames.size() > 0) {
        for(int i = 0; i < this.paramNames.size(); ++i) {
          String name = this.paramNames.elementAt(i).toString();
          String reference = this.paramValues.elementAt(i).toString();
          String value;
          // "$" marks a literal value, anything else points to a field on a screen
          if (reference.charAt(0) == '$') {
            // A lone '$' yields an empty value, and an empty reference makes charAt throw, which
            // reports failure.
            if (reference.length() > 1) {
              value = reference.substring(1, reference.length());
            } else {
              value = "";
            }
          } else {
            // Segments 1 and 2 of the reference are parsed as a screen number and an element
            // number. That element must be an EditField, whose Txt becomes the value.
            value = ((EditField)AppController.getInstance().renderer
                .getScreen(Integer.parseInt(ColorUtil.segment(reference, 1)))
                .findElement(Integer.parseInt(ColorUtil.segment(reference, 2)))).getProperty("Txt");
          }

          buffer.append(name);
          buffer.append('=');
          buffer.append(urlEncode(value));
          buffer.append('&');
        }

        if (this.paramNames.size() > 0) {
          // Drops the trailing '&', e.g. a=1&b=x%20y& becomes a=1&b=x%20y.
          buffer.deleteCharAt(buffer.length() - 1);
        }

        query = buffer.toString();
      } else {
        query = "";
      }

      String address;
      if (this.method.equals("GET")) {
        // The buffer is reused: it is cleared, then holds the URL plus '?' and the query when
        // there is one.
        buffer.delete(0, buffer.length());
        buffer.append(this.url);
        if (query.length() != 0) {
          buffer.append('?');
          buffer.append(query);
        }

        address = buffer.toString();
      } else {
        address = this.url;
      }

      connection = (HttpConnection)Connector.open(address, Connector.READ_WRITE);
      connection.setRequestMethod(this.method);
      if (this.sendUserInfo) {
        connection.setRequestProperty("SmartFaceUserInfo", AppController.getInstance().getStateString());
      }

      if (this.method.equals("POST")) {
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        byte[] body = query.getBytes("UTF-8");
        output = connection.openDataOutputStream();
        output.write(body);
        output.flush();
        output.close();
        // Nulled so the finally block does not close it again; input and connection below follow
        // the same rule.
        output = null;
      }

      // Only 200 counts as success; any other code raises event 8.
      if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
        input = connection.openDataInputStream();
        ByteArrayOutputStream received = new ByteArrayOutputStream();

        try {
          int read;
          while((read = input.read()) != -1) {
            received.write(read);
          }
        } catch (EOFException e) {
        }

        byte[] data = received.toByteArray();
        input.close();
        input = null;
        connection.close();
        connection = null;
        if (this.target instanceof DataSet) {
          DataSet dataSet = (DataSet)this.target;
          DataTable table = dataSet.getSource();
          int columnCount = table.getColumnCount();
          String[] columns = new String[columnCount];

          for(int i = 0; i < columnCount; ++i) {
            columns[i] = "";
          }

          // The response text fills only the column named by targetKey, and every other column is
          // an empty string.
          int column = table.getColumnIndex(this.targetKey);

          try {
            columns[column] = new String(data, "UTF-8");
          } catch (Exception e) {
            // If UTF-8 decoding fails, the platform default encoding is used.
            columns[column] = new String(data);
          }

          DataRow row = new DataRow(-1, columns);
          Vector rows = new Vector();
          rows.addElement(row);
          table.save(rows);
          // After the row is saved, the filters are reapplied and event 2 fired.
          dataSet.applyFilters();
          dataSet.fireEvent((byte)2);
        } else {
          boolean handled;
          if (this.target instanceof AnimatedImage) {
            // An AnimatedImage with any other key falls through to the plain text assignment
            // below.
            if (this.targetKey.equals("PID")) {
              // The id is the absolute value of the clock's low 32 bits. It is stored with type
              // code 3 here and 4 for a FrameAnimation, and the element's PID is pointed at it.
              int pid = Math.abs((int)System.currentTimeMillis());
              storeResult(pid, data, (byte)3);
              ((AnimatedImage)this.target).setProperty("PID", String.valueOf(pid));
              handled = true;
            } else {
              handled = false;
            }
          } else if (this.target instanceof FrameAnimation && this.targetKey.equals("Animation")) {
            int pid = Math.abs((int)System.currentTimeMillis());
            storeResult(pid, data, (byte)4);
            ((FrameAnimation)this.target).setProperty("PID", String.valueOf(pid));
            handled = true;
          } else {
            handled = false;
          }

          // The remaining target is cast to Element. A non-Element target throws there, and that
          // is caught as a failure.
          if (!handled && this.target != null) {
            String text;
            try {
              text = new String(data, "UTF-8");
            } catch (Exception e) {
              text = new String(data);
            }

            ((Element)this.target).setProperty(this.targetKey, text);
          }
        }

        AppController.getInstance().renderer.raiseEvent(this, 7);
      } else {
        AppController.getInstance().renderer.raiseEvent(this, 8);
      }
    } catch (Exception e) {
      // Any exception, including a bad reference or a failed cast, reports event 8.
      AppController.getInstance().renderer.raiseEvent(this, 8);
      e.printStackTrace();
    } finally {
      if (connection != null) {
        try {
          connection.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      if (output != null) {
        try {
          output.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      if (input != null) {
        try {
          input.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

    }
  }

  /**
   * Both fields are set before queueing because run reads them on the queue.
   */
  public final void setTarget(Object target, String targetKey) {
    this.target = target;
    this.targetKey = targetKey;
    AppController.getInstance().renderer.getTaskQueue().enqueue(this);
  }

  /**
   * The id is registered with the resource table before the bytes are written under its decimal
   * string.
   */
  private static final void storeResult(int pid, byte[] data, byte mimeType) {
    AppController.getInstance().renderer.getResources().register(pid, mimeType);
    StorageUtil.write(String.valueOf(pid), data);
  }

  /**
   * Keeps the bytes ',' through ';' (punctuation, '/', digits, ':'), letters, '_' and '?', and
   * encodes every other UTF-8 byte as '%' plus lowercase hex, e.g. é (C3 A9) becomes %c3%a9 and a
   * newline %0a. A null input or an encoding failure gives null.
   */
  private static String urlEncode(String text) {
    if (text == null) {
      return text;
    }

    StringBuffer encoded = new StringBuffer(text.length() * 3);

    try {
      byte[] bytes = text.getBytes("UTF-8");
      for(int i = 0; i < bytes.length; ++i) {
        int c = bytes[i] & 0xff;
        if (c >= ',' && c <= ';' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '?') {
          encoded.append((char)c);
        } else {
          encoded.append('%');
          if (c > 15) {
            encoded.append(Integer.toHexString(c));
          } else {
            encoded.append(new StringBuffer("0").append(Integer.toHexString(c)).toString());
          }
        }
      }
    } catch (Exception e) {
      return null;
    }

    return encoded.toString();
  }

  public final void layout() {
  }

  public final void release() {
  }
}
