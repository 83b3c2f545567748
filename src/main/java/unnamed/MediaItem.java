/*
 * SOAP-call element. load reads the URL, the SOAP action, a request template with its items into a
 * FileUtils, and a response Board with its items. refresh builds the message from the template and
 * queues an XmlRequestTask with it. setPayload keeps raw response bytes, which initLoader wraps in
 * a FeedLoader on the board, raising 34 first and then 25, or 21 if that fails.
 */
package unnamed;

import biz.garvitix.smartface.player.AppController;

public class MediaItem extends Element implements Loadable {
  public String url;
  public String soapAction;
  public boolean sendUserInfo;
  public FileUtils source;
  private Board loader;
  public String message;
  private XmlRequestTask request;
  public byte[] payload;

  public final synchronized void refresh() {
    SoapClient.showProgress = false;
    this.request = new XmlRequestTask(this);
    this.message = this.source.getContent();
    this.request.message = this.message;
    this.request.url = this.url;
    this.request.action = this.soapAction;
    // Cleared before queueing, so initLoader sees null until setPayload runs again.
    this.payload = null;
    AppController.getInstance().renderer.getTaskQueue().enqueue(this.request);
  }

  public void load(int ownerId, ResourceReader reader) {
    this.pageId = ownerId;
    this.message = "";
    this.url = reader.readString();
    this.soapAction = reader.readString();
    String sourcePath = reader.readString();
    String document = reader.readString();
    this.source = new FileUtils(sourcePath);
    String loaderPath = reader.readString();
    this.loader = new Board(loaderPath, this);
    String[] loaderNames = reader.readStringArray();
    String[] sourceNames = reader.readStringArray();
    reader.readInt();
    this.sendUserInfo = reader.readFlag(0);
    AppController.getInstance().renderer.readEvents(this, reader);
    // Values arrive after the events, source values before loader values, so this read order must
    // match how the resource was written.
    Object[] sourceValues = reader.readObjectArray();
    this.source.setItems(sourceNames, sourceValues);
    this.source.parseDocument(document);
    Object[] loaderValues = reader.readObjectArray();
    this.loader.setItems(loaderNames, loaderValues);
  }

  public final void layout() {
  }

  public void setPayload(byte[] payload) {
    this.payload = payload;
  }

  public void initLoader() {
    ScreenRenderer renderer = AppController.getInstance().renderer;
    renderer.raiseEvent(this, 34);

    try {
      Board board = this.loader;
      board.model = new FeedLoader(this.payload, board, board.owner);
      renderer.raiseEvent(this, 25);
    } catch (Exception e) {
      e.printStackTrace();
      renderer.raiseEvent(this, 21);
    }

  }

  public final void release() {
  }
}
