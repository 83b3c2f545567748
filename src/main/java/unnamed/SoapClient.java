/*
 * Sends a SOAP request as an HTTP POST and returns the whole response body as bytes, moving the
 * current LoadingScreen through its stages. The body is written byte by byte, with progress shown
 * when showProgress is set. The reply is read into a buffer while a TickTask, given the screen and
 * content length, runs every 500 ms. bytesRead counts the received bytes and is readable through
 * getBytesRead. Any failure sets the loading screen to stage 9 and is rethrown as an IOException.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import biz.garvitix.smartface.player.AppController;

public final class SoapClient
{

  public static byte[] postSoap(String message, String soapAction, String url, String type, boolean stateHeader)
    throws IOException
  {
    HttpConnection hc;
    DataInputStream is;
    byte bytes[] = null;
    ExposedByteStream record = new ExposedByteStream();
    TimerTask tt = null;
    DataOutputStream dos = null;
    hc = null;
    is = null;
    LoadingScreen ls = null;
    ls = LoadingScreen.getCurrent();
    // bytesRead is static and reset at the start of each call.
    bytesRead = 0;
    if(ls != null)
    {
        ls.active = true;
        ls.setStage(10);
    }
    try
    {
        hc = (HttpConnection)Connector.open(url, Connector.READ_WRITE);
        hc.setRequestMethod("POST");
        hc.setRequestProperty("Content-Type", type);
        // A null or empty action is sent as an empty SOAPAction header.
        if(soapAction == null || soapAction.equals(""))
            hc.setRequestProperty("SOAPAction", "");
        else
            hc.setRequestProperty("SOAPAction", soapAction);
        if(stateHeader)
        {
            AppController app = AppController.getInstance();
            String state = app.getStateString();
            hc.setRequestProperty("SmartFaceUserInfo", state);
        }
        // Content-Length is the UTF-8 byte count, not the character count.
        byte array[] = message.getBytes("UTF-8");
        hc.setRequestProperty("Content-Length", String.valueOf(array.length));
        dos = hc.openDataOutputStream();
        if(showProgress && ls != null)
        {
            ls.setStage(3);
            ls.begin();
            int p = 0;
            // Progress rises by one for every step bytes written. For example, 2500 bytes give
            // step 25 and reach 100 at the end. Bodies under 100 bytes give step 0, which p never
            // matches, so progress stays at 0.
            int step = array.length / 100;
            int progress = 0;
            int i = 0;
            while(i < array.length) 
            {
                dos.writeByte(array[i]);
                p++;
                if(p == step)
                {
                    progress = Math.min(progress + 1, 100);
                    ls.setProgress(progress);
                    p = 0;
                }
                i++;
            }
            ls.end();
            ls.active = false;
            ls.hide();
        }
        else
        {
            int i = 0;
            while(i < array.length )
            {
                dos.writeByte(array[i]);
                i++;
            }
        }
        dos.flush();
        dos.close();
        is = new DataInputStream(hc.openInputStream());
        // getLength gives -1 when the server sends no length, and that value goes to the tick task
        // unchanged.
        int contentLength = (int)hc.getLength();
        if(ls != null)
            ls.setStage(2);
        tt = new TickTask(ls, contentLength);
        AppController app = AppController.getInstance();
        app.renderer.schedule(tt, 500L, 500L);
        do
        {
            int ch;
            if((ch = is.read()) == -1)
                break;
            record.write(ch);
            bytesRead++;
        } while(true);
        is.close();
        // The status is checked only after the whole body is read. A non-200 code throws an
        // IOException that the catch below wraps again.
        int responseCode = hc.getResponseCode();
        if(responseCode != HttpConnection.HTTP_OK)
        {
            throw new IOException((new StringBuffer("Http Error, response Code is ")).append(responseCode).toString());
        }
    } catch (Throwable tth)
    {
        if(ls != null)
        {
            ls.active = true;
            ls.setStage(9);
            ls.hideAfter(7000);
        }
        // Every Throwable, including that status error, leaves as an IOException carrying its
        // toString text.
        throw new IOException(tth.toString());
    }
    finally {
        // The tick task is cancelled and the connection closed on both success and failure.
        if(tt != null)
            tt.cancel();
        if(hc != null)
        {
            try
            {
                hc.close();
            }
            catch (IOException e)
            {
            }
        }
    }
    bytes = record.toByteArray();
    return bytes;
  }

  public static final String toHttpUrl(String shortUrl)
  {
    String result;
    if(!shortUrl.startsWith("http://") && !shortUrl.startsWith("https://"))
        result = (new StringBuffer()).append("http://").append(shortUrl).toString();
    else
        result = shortUrl;
    return result;
  }

  static int getBytesRead()
  {
    return bytesRead;
  }

  public static boolean showProgress;
  private static int bytesRead;
}
