/*
 * Pairs a name with the SettingEntry that SoapMessage reads content from.
 */
package unnamed;

public final class NodeRef
{
  public String name;
  public SettingEntry node;

  public NodeRef(String name, SettingEntry node)
  {
    this.name = name;
    this.node = node;
  }
}
