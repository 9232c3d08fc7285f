// Stand-in for the Bukkit API of a Minecraft server: only the members the plugin calls.
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server
{
  BukkitScheduler getScheduler();
  int broadcastMessage(String message);
  World getWorld(String name);
  boolean unloadWorld(World world, boolean save);
  Collection<? extends Player> getOnlinePlayers();
  boolean dispatchCommand(CommandSender sender, String commandLine);
  ConsoleCommandSender getConsoleSender();
}
