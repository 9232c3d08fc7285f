// Stand-in for the Bukkit API of a Minecraft server: only the members the plugin calls.
package org.bukkit.command;

public class PluginCommand extends Command
{
  private CommandExecutor executor;

  public void setExecutor(CommandExecutor executor)
  {
    this.executor = executor;
  }

  @Override
  public boolean execute(CommandSender sender, String commandLabel, String[] args)
  {
    return executor.onCommand(sender, this, commandLabel, args);
  }
}
