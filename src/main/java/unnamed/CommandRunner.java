/*
 * A Runnable adapter that passes its stored CommandTask to CommandTask.execute when it runs.
 */
package unnamed;

final class CommandRunner
  implements Runnable
{

  public final void run()
  {
    CommandTask.execute(owner);
  }

  private CommandTask owner;

  CommandRunner(CommandTask cmdtask)
  {
    owner = cmdtask;
  }
}
