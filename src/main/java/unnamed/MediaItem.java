package unnamed;

import biz.garvitix.smartface.player.AppController;

public class MediaItem extends Element implements Loadable {
  public String type;
  public String label;
  public boolean enabled;
  public FileUtils source;
  private Board loader;
  public String key;
  private XmlRequestTask state;
  public byte[] payload;

  public final synchronized void refresh() {
    SoapClient.showProgress = false;
    this.state = new XmlRequestTask(this);
    this.key = this.source.getContent();
    this.state.endpoint = this.key;
    this.state.data = this.type;
    this.state.action = this.label;
    this.payload = null;
    AppController.getInstance().renderer.getTaskQueue().enqueue(this.state);
  }

  public void load(int ownerId, ResourceReader reader) {
    this.pageId = ownerId;
    this.key = "";
    this.type = reader.readString();
    this.label = reader.readString();
    String sourcePath = reader.readString();
    String document = reader.readString();
    this.source = new FileUtils(sourcePath);
    String loaderPath = reader.readString();
    this.loader = new Board(loaderPath, this);
    String[] loaderNames = reader.readStringArray();
    String[] sourceNames = reader.readStringArray();
    reader.readInt();
    this.enabled = reader.readFlag(0);
    AppController.getInstance().renderer.readEvents(this, reader);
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
      board.model = new FeedLoader(this.payload, board, board.listener);
      renderer.raiseEvent(this, 25);
    } catch (Exception e) {
      e.printStackTrace();
      renderer.raiseEvent(this, 21);
    }

  }

  public final void release() {
  }
}
