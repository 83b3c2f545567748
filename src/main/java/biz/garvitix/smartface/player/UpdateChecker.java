/*
 * Runs an update check and download as a task on the renderer's task queue. The first run posts a
 * SOAP request describing the device, the application and its cached data table files. It then
 * scans the response text for an error element, an update type, a file URL and a size. It either
 * downloads and applies the bundle, asks through dialog 1 or 2 when storage looks short, or
 * reports that no update is pending. Confirming a dialog sets downloadConfirmed and queues the
 * same object again. Outcomes reach the caller as numbered events on callback, and the running
 * flag makes the canvas ignore keys.
 */
package biz.garvitix.smartface.player;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;

import unnamed.CommandTask;
import unnamed.CacheEntry;
import unnamed.DataTable;
import unnamed.LoadingScreen;
import unnamed.RmsStorage;
import unnamed.StorageUtil;

/**
 * The UpdateChecker class. It checks for updates for the game, and downloads and applies them.
 */
public final class UpdateChecker implements Runnable {
	
	private CommandTask		callback;		// Task to run when the check has finished
	private boolean			silent;			// Silent mode flag. A silent checkup doesn't bother the user if nothing is wrong, or needs to be updated.
	private boolean			cancelled;		// Cancellation flag. If true, the checkup was cancelled, the application should not create an error

	// Network related fields
	private HttpConnection		httpConnection;
	/**
	 * Connection the bundle is read from in downloadAndApply. closeConnections and the finally
	 * block in run close it if it is still open.
	 */
	private ContentConnection	fileConnection;
	private String				fileUrl;		// URL to download, if is the case
	private int					fileSize;		// Size of the file to download
	
	// Flags
	private boolean					 interfaceUpdate;
	/**
	 * True while a check is in progress; PlayerCanvas reads it through isRunning to drop key
	 * input.
	 */
	private boolean					 running;
	
	// GUI
	private LoadingScreen 			 progressView;

	
	/**
	 * Hides the progress view without changing any flag or connection.
	 */
	public final void cancelProgress() {
		if(progressView != null)
			progressView.hide();
	}
	
	private boolean downloadConfirmed = false;
	
	/**
	 * Called from OK on dialogs 1 and 2. The flag makes the next run skip the check and download
	 * without buffering.
	 */
	public final void confirmDownload() {
		downloadConfirmed = true;
		AppController app = AppController.getInstance();
		app.renderer.getTaskQueue().enqueue(this);
	}
	
	/**
	 * Stores the callback and the mode, then queues this object so the check runs later from the
	 * task queue, not in the caller.
	 */
	public final void start(CommandTask callback, boolean silent) {
		this.callback = callback;
		this.silent = silent;
        progressView = LoadingScreen.getInstance();
        AppController app = AppController.getInstance();
        app.renderer.getTaskQueue().enqueue(this);
	}
	
	public final boolean isRunning() {
		return running;
	}
	
	/**
	 * Only closing the HTTP connection sets cancelled, so the exception this causes in run
	 * produces no error event; run clears the flag afterwards.
	 */
	public final void closeConnections() {
		if(httpConnection != null) {
			cancelled = true;
			try {
				httpConnection.close();
			} catch(IOException e) { e.printStackTrace(); }
			httpConnection = null;
		}
		if(fileConnection != null) {
			try {
				fileConnection.close();
			} catch(IOException e) { e.printStackTrace(); }
			
			fileConnection = null;
		}
	}
	
	public final void run() {
		// A confirmed download bypasses the request and its error handling, and clears running
		// when it is done.
		if(downloadConfirmed) {
			downloadConfirmed = false;
			downloadAndApply(false);
			running = false;
			return;
		}
		
		running = true;
		
		DataOutputStream out = null;
		DataInputStream in = null;
		try {
	          if( !silent )
	          {
	        	  	progressView.active = true;
	        	  	progressView.setStage(0);
	          }
	          StringBuffer xmlBuffer = new StringBuffer(1200);
	          xmlBuffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
	          xmlBuffer.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">");
	          xmlBuffer.append("<soap:Body>");
	          xmlBuffer.append("<GetUpdate xmlns=\"http://api.player.example\">");
	          xmlBuffer.append("<updateRequestXml>");
	          xmlBuffer.append("<updateRequest xmlns=\"\">");
	          xmlBuffer.append("<clientDetails>");
	          xmlBuffer.append("<add key=\"ClientServiceID\" value=\"").append(AppController.appId).append("\" />");
	          // Brand and model come from the application properties first. A missing brand is
	          // derived from the microedition.platform prefix, with a fixed model for each known
	          // maker. Anything still missing becomes SonyEricsson and SE. For example, a platform
	          // starting with Nokia and no DeviceModel gives Nokia and N70.
	          String brand = AppController.getInstance().midlet.getAppProperty("DeviceBrand");
	          String model = AppController.getInstance().midlet.getAppProperty("DeviceModel");
	          if( null == brand )
	          {
	        	  	brand = System.getProperty("microedition.platform");
	        	  	if( null != brand )
	        	  	{
	        	  		if( brand.startsWith("SonyEricsson") )
	        	  		{
	        	  			brand = "SonyEricsson";
	        	  			if( null == model )
	        	  				model = "K750i";
	        	  		}
	        	  		else if( brand.startsWith("Nokia") )
	        	  		{
	        	  			brand = "Nokia";
	        	  			if( null == model )
	        	  				model = "N70";
	        	  		}
	        	  		else if( brand.startsWith("Samsung") )
	        	  		{
	        	  			brand = "Samsung";
	        	  			if( null == model )
	        	  				model = "D900";
	        	  		}
	        	  	}
        	  }
	          if( null == brand )
	        	  	brand = "SonyEricsson";
	          if( null == model )
	        	  	model = "SE";
	          
	          xmlBuffer.append("<add key=\"DeviceBrandName\" value=\"").append(brand).append("\" />");
	          xmlBuffer.append("<add key=\"DeviceModelName\" value=\"").append(model).append("\" />");
	          xmlBuffer.append("<add key=\"DevicePlatformID\" value=\"").append("3").append("\" />");
	          xmlBuffer.append("<add key=\"DeviceSubPlatformID\" value=\"").append("2").append("\" />");
	          xmlBuffer.append("<add key=\"ClientPlayerVersion\" value=\"").append(AppController.getInstance().midlet.getAppProperty("MIDlet-Version")).append("\" />");
	          xmlBuffer.append("<add key=\"ClientApplicationVersion\" value=\"").append(AppController.appLabel).append("\" />");
	          xmlBuffer.append("<add key=\"ClientApplicationID\" value=\"123456\" />");
	          xmlBuffer.append("<add key=\"DeviceImei\" value=\"123456\" />");
	          xmlBuffer.append("</clientDetails>");
	          xmlBuffer.append("<xmlFeeds>");
	          
	          Vector v = AppController.getInstance().renderer.getItemRegistry().getTables();
	          if( null != v )
	          {
	        	  for( int i = 0; i < v.size(); i ++ )
	        	  {
	        		  DataTable dt = (DataTable)v.elementAt(i);
	        		  xmlBuffer.append("<xmlFeed guid=\"").append(dt.getVersion()).append("\" dateLastUpdated=\"").append(dt.getLastUpdatedDate()).append("\">");
	        		  // Each table's cached files are found by name prefix, .xml files are
	        		  // skipped, and the rest are sent relative to the prefix. With version 7,
	        		  // /datatables/7/img.png is sent as img.png.
	        		  String listPrefix = new StringBuffer().append("/datatables/").append(dt.getVersion()).toString();
	        		  Vector entries = StorageUtil.getEntries();
	        		  for( int j = 0; j < entries.size(); j ++ )
	        		  {
	        			  String str = ((CacheEntry)entries.elementAt(j)).name;
	        			  if( str.startsWith( listPrefix ) )
	        			  {
	        				  if( str.endsWith(".xml") )
	        					  continue;
	        				  xmlBuffer.append("<file name=\"");
	        				  xmlBuffer.append(str.substring(listPrefix.length() + 1));
	        				  xmlBuffer.append("\" />");
	        			  }
	        		  }
	        		  xmlBuffer.append("</xmlFeed>");
	        	  }
	          }
	          xmlBuffer.append("</xmlFeeds>");
	          xmlBuffer.append("</updateRequest>");
	          xmlBuffer.append("</updateRequestXml>");
	          xmlBuffer.append("</GetUpdate>");
	          xmlBuffer.append("</soap:Body>");
	          xmlBuffer.append("</soap:Envelope>");
	          
	          String xmlContent = xmlBuffer.toString();
	          
	          String url = new StringBuffer(String.valueOf(AppController.serverAddress)).append("/api/clientservice.asmx").toString();
	          if( !url.startsWith("http://") )
	        	  url = new StringBuffer("http://").append(url).toString();
	          
	          httpConnection = (HttpConnection)Connector.open( url, Connector.READ_WRITE );
	          // Set common http headers
	          httpConnection.setRequestMethod("POST");
	          httpConnection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
	          httpConnection.setRequestProperty("SOAPAction", "http://api.player.example/GetUpdate");
	          httpConnection.setRequestProperty("SmartFaceUserInfo", AppController.getInstance().getStateString());
	          out = httpConnection.openDataOutputStream();
	          out.write(xmlContent.getBytes());
	          out.flush();
	          out.close();
	          
	          // Any status other than 200 ends the check through notifyError.
	          if( httpConnection.getResponseCode() != HttpConnection.HTTP_OK )
	          {
	        	  notifyError();
	        	  running = false;
	        	  return;
	          }
	          in = httpConnection.openDataInputStream();
	          int ptr  = 0;
	          int num  = (int)httpConnection.getLength();
	          byte[] buffer;
	          int res;
	          // A negative length means the server gave none, so the body is read byte by byte.
	          // Otherwise it is read in chunks into an array of the declared size until the array
	          // fills or the stream ends.
	          if( num < 0 )
	          {
	        	  ByteArrayOutputStream body = new ByteArrayOutputStream();
	        	  for( res = in.read(); res != -1; res = in.read() ) body.write(res);
	        	  buffer = body.toByteArray();
	          }
	          else
	          {
	        	  buffer = new byte[num];
	        	  for( res = 0; ptr != num && res != -1; res = in.read( buffer, ptr, num - ptr), ptr += res );
	          }
	          in.close();
	          httpConnection.close();
	          httpConnection = null;
	          String responseBody = new String(buffer);
	          // The response is matched as plain text, not parsed as XML, and any error element
	          // ends the check.
	          int start = responseBody.indexOf("<error code=\"");
	          if( start >= 0 )
	          {
	        	  	notifyError();
	        	  	running = false;
	        	  	return;
	          }
	          interfaceUpdate = false;
	          String updateType = null;
	          // The value is cut one character before the next space, which drops the closing
	          // quote. For example, updateType="InterfaceUpdate" followed by a space gives
	          // InterfaceUpdate.
	          int typeIndex = responseBody.indexOf("updateType=\"");
	          if ( typeIndex != -1 ) updateType = responseBody.substring(typeIndex + "updateType=\"".length(),
					   responseBody.indexOf(" ", typeIndex) - 1);
	          if ( updateType != null && updateType.equals("InterfaceUpdate") )
		           interfaceUpdate = true;
	          this.running = this.interfaceUpdate;
	          int target;
	          target = responseBody.indexOf("<file url=\"");
	          String token;
	          if( target >= 0 )
	          {
	        		running = false;
	        		// A silent check only announces an available update through event 26 and does
	        		// not download it.
	        		if( silent )
	        		{
	        		   AppController.getInstance().renderer.raiseEvent( callback, 26);
	        		}
	        		if( silent )
	                   return;
	        		token = "fileSize=\"";
	        		int sizeIndex = responseBody.indexOf( token );
	        		int sizeEndIndex;
	        		// The size stays -1 when fileSize is missing or not a number, and the storage
	        		// check is then skipped.
	        		int size = -1;
	        		try
	        		{
	        			sizeEndIndex = responseBody.indexOf("\"", sizeIndex + token.length());
	        			size = Integer.parseInt(responseBody.substring(sizeIndex + token.length(), sizeEndIndex));
	        		}
	        		catch(Exception e)
	        		{
	        		}
	        		int availableSize = RmsStorage.getAvailableSize();
	        		fileUrl = responseBody.substring(target + 11, responseBody.indexOf("\"", target + 11));
	        		ResourceUpdater.totalSize = fileSize = size;
	        		// The file must fit in free storage with 20000 bytes and 5% to spare, so an
	        		// 80000-byte file needs 105000 bytes. Otherwise dialog 1 is shown when
	        		// RmsStorage.totalSize() plus the free space is still below the file size, and
	        		// dialog 2 is shown in the other case. Both paths return here and resume
	        		// through confirmDownload.
	        		if(fileSize != -1 && ((fileSize + 20000) * 105) / 100 > availableSize)
	        		{
	        			int temp = RmsStorage.totalSize();
	        			if( temp + availableSize < fileSize )
	        			{
	        				AppController.getInstance().showConfirmDialog(1, true, true);
	        				return;
	        			}
	        			AppController.getInstance().showConfirmDialog(2, true, true);
	        			return;
	        		}
	        		// When there is enough space, the bundle is first buffered into temporary
	        		// records and then applied.
	        		downloadAndApply(true);
	        		running = false;
			  }
			  else 
	          {
	             // No file element means no update is pending: event 4 is raised and, unless
	             // silent, stage 6 is shown and later hidden.
	             AppController.getInstance().renderer.raiseEvent(callback, 4 ); 
				 if( ! silent )
				 {
					progressView.active = true;
					progressView.setStage(6);
					progressView.hideAfter(7000);
			     }
				 running = false;				
				 return;
	          }
			 
		} catch (Exception e) {
			running = false;
			// Errors after a cancellation are not reported. Otherwise a silent check raises event
			// 8, and a visible one raises event 4 and shows stage 5.
			if( ! cancelled )
			{
				if(silent)
					AppController.getInstance().renderer.raiseEvent(callback, 8 );
				else
				{
					AppController.getInstance().renderer.raiseEvent(callback, 4 );
					progressView.active = true;
					progressView.setStage(5);
				}
			}
			else
				cancelled = false;
			e.printStackTrace();
		} finally {
			// Every connection and stream still open is closed here, whichever path left the try
			// block.
			if( httpConnection != null )
			{
				try{httpConnection.close();}catch(IOException e2){e2.printStackTrace();}
				httpConnection = null;
			}
			if( null != out )
			{
				try{out.close();}catch(IOException e){e.printStackTrace();}
			}
			if( null != in )
			{
				try{in.close();}catch(IOException e){e.printStackTrace();}
			}
			if(null != fileConnection)
	    	{
	    		try{fileConnection.close();}catch(IOException e){e.printStackTrace();}
	    		fileConnection = null;
	    	}
		}
	}
	
	/**
	 * A failure to open the bundle URL or its stream ends the download through notifyError.
	 * Exceptions from applyUpdate are ignored, so the finishing steps run whatever happened.
	 */
	private void downloadAndApply(boolean enableBuffering ) {
		DataInputStream bundle;
		try
		{
			fileConnection = (ContentConnection)Connector.open( fileUrl );
			bundle = fileConnection.openDataInputStream();
		}
		catch(Exception e)
		{
			notifyError();
			return;
		}
		if( ! silent )
		{
		   progressView.active = true;
		   if(interfaceUpdate)
	          progressView.setStage(1);
		   else
		      progressView.setStage(2);
		}
		progressView.begin();
        try
        {
		   ResourceUpdater.applyUpdate(bundle, progressView, enableBuffering );
        }
        catch( Exception e ) {
        }
        progressView.end();
        try
        {
		   if( fileConnection != null ) fileConnection.close();
        }
        catch( IOException e ) {
        	e.printStackTrace();
        }
        fileConnection = null;
        // serviceRepaints forces stage 4 onto the screen before the reinitialization or reset that
        // follows.
        if( ! silent )
        {
        	 progressView.active = true;
        	 progressView.setStage(4);
        	 AppController.getInstance().canvas.serviceRepaints();
        }
		// An interface update reinitializes the application and returns, so callback gets no event
		// 3 in that case. A content update resets the item registry and repaints instead.
		if( interfaceUpdate )
		{
			AppController.getInstance().reinitialize();
			return;
        }
		else{
            AppController.getInstance().renderer.getItemRegistry().resetAll();
            AppController.getInstance().canvas.repaint();
            }
        if( ! silent )
        {
           AppController.getInstance().renderer.raiseEvent(callback, 3 );
           progressView.active = false;
           progressView.hide();
        }
    }
	
	/**
	 * Silent checks raise only event 8. Other checks raise event 4 and show stage 9, which is
	 * hidden after 7000.
	 */
	private void notifyError() {
		if(silent)
		{
			AppController.getInstance().renderer.raiseEvent(callback, 8 );
		}
		else
		{
			AppController.getInstance().renderer.raiseEvent(callback, 4 );
			progressView.active = true;
			progressView.setStage(9);
			progressView.hideAfter(7000);
		}
	}
	
}
