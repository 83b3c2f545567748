/*
 * Parses a feed's XML bytes into a FileNode tree and builds a ListBuilder over the node found at
 * the board's label path. For context URLs under the server's "/api" path, the response is treated
 * as a SOAP envelope: its TABLE node's dateModified attribute is stored in the DataSet registered
 * as "temp", which is then saved. Any parse failure leaves the constructor as an
 * XmlPullParserException.
 */
package unnamed;

import biz.garvitix.smartface.player.AppController;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public final class FeedLoader {

	private byte[] xmlBytes;
	private Board source;
	private FileNode document;
	private XmlDocument parser;
	private ListBuilder processor;

	private String feedName;
	private MediaItem context;
	
	public FeedLoader(byte[] xmlBytes, Board source, MediaItem context) throws XmlPullParserException {
		this.context = context;
		this.xmlBytes = xmlBytes;
		this.parser = new XmlDocument();
		this.source = source;
		this.processor = null;

		if (parseXml()) {
			feedName = this.source.label;

			// The prefix is built from AppController.serverAddress, so only responses from that
			// server's API take this branch.
			if (this.context.url.startsWith(AppController.serverAddress + "/api")) {
				String contactID = "temp";
				FileNode envelope = this.document;
				String sqlResultNodes = "soap:Envelope/soap:Body/GetXmlFeedDataAllParamsResponse/GetXmlFeedDataAllParamsResult/TABLE";
				FileNode dataTable = CodecUtil.resolvePath(envelope, sqlResultNodes);
				String dateModified = dataTable.getAttribute("", "dateModified");
				final AppController app = AppController.getInstance();
				DataSet ds = app.renderer.getItemRegistry().lookup(contactID);
				if (ds != null) {
					ds.setValue("dateModified", dateModified);
					ds.save();
				}
			}

			FileNode content = CodecUtil.resolvePath(this.document, this.feedName);
			this.processor = new ListBuilder(this.source, content, this.context);
			this.processor.reset();
		}
	}

	private boolean parseXml() throws XmlPullParserException {
		
		boolean result = true;
		
		InputStreamReader reader;
		// The encoding comes from the bytes themselves. If detecting it or building the reader
		// fails, the platform default encoding is used instead.
		try {
			reader = new InputStreamReader(
					new ByteArrayInputStream(this.xmlBytes), CodecUtil.getXmlEncoding(this.xmlBytes));
		} catch (Exception e) {
			System.out.println("@ catch ");
			reader = new InputStreamReader(
					new ByteArrayInputStream(this.xmlBytes));
		}
		
		final KXmlParser parseSource = new KXmlParser();
		parseSource.setInput(reader);
		// With namespace processing off, prefixed names such as "soap:Envelope" stay literal,
		// which the element path above relies on.
		parseSource.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces",false);

		try {
			this.parser.parseFrom(parseSource);
			
			this.document = this.parser.getRoot();
			
		} catch (Exception th) {
			// the MediaItem reports the failure (event 21)
			throw new XmlPullParserException(th.toString());
		}
		
		return result;
	}
}
