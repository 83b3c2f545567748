package unnamed;

public final class NodeRef
{
  public String name;
  public SettingEntry node;

  public NodeRef(String svcName, SettingEntry fileNode)
  {
    name = svcName;
    node = fileNode;
  }
}
