// Stand-in for the Bukkit API of a Minecraft server: only the members the plugin calls.
package org.bukkit.command;

public abstract class Command
{
  public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);
}
