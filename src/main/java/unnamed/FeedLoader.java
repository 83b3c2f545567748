package unnamed;

import biz.garvitix.smartface.player.AppController;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

public final class FeedLoader {

	private byte[] xmlBytes;
	private Board source;
	private FileNode document;
	private XmlDocument parser;
	private ListBuilder processor;

	private String feedName;
	private MediaItem context;
	
	public FeedLoader(byte[] xmlBytes, Board source, MediaItem context) throws PositionException {
		this.context = context;
		this.xmlBytes = xmlBytes;
		this.parser = new XmlDocument();
		this.source = source;
		this.processor = null;

		if (parseXml()) {
			feedName = this.source.label;

			if (this.context.type.startsWith(AppController.appVersion + "api")) {
				String contactID = "temp";
				FileNode envelope = this.document;
				String sqlResultNodes = "soap:Envelope/soap:Body/GetXmlFeedDataAllParamsResponse/GetXmlFeedDataAllParamsResult/TABLE";
				FileNode dataTable = CodecUtil.resolvePath(envelope, sqlResultNodes);
				String dateModified = dataTable.getAttribute("", "dateModified");
				final AppController app = AppController.getInstance();
				ContactManager manager = app.renderer.getDataSource();
				DataSet ds = manager.openDataSet(contactID);
				ds.setValue("dateModified", dateModified);
				ds.save();
			}

			FileNode content = CodecUtil.resolvePath(this.document, this.feedName);
			this.processor = new ListBuilder(this.source, content, this.context);
			this.processor.reset();
		}
	}

	private boolean parseXml() throws PositionException {
		
		boolean result = true;
		
		InputStreamReader reader;
		try {
			reader = new InputStreamReader(
					new ByteArrayInputStream(this.xmlBytes), CodecUtil.getXmlEncoding(this.xmlBytes));
		} catch (Exception e) {
			System.out.println("@ catch ");
			reader = new InputStreamReader(
					new ByteArrayInputStream(this.xmlBytes));
		}
		
		final TokenSource parseSource = new TokenSource();
		parseSource.setInput(reader);
		parseSource.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces",false);

		try {
			this.parser.parseFrom(parseSource);
			
			this.document = this.parser.getRoot();
			
		} catch (Exception th) {
			result = false;
			th.printStackTrace();
			final AppController app = AppController.getInstance();
			app.renderer.raiseEvent(this, 21);
		}
		
		return result;
	}
}
