package unnamed;

final class RefreshTask3
  implements Runnable
{

  public final void run()
  {
    CommandTask.execute(owner);
  }

  private CommandTask owner;

  RefreshTask3(CommandTask cmdtask)
  {
    owner = cmdtask;
  }
}
