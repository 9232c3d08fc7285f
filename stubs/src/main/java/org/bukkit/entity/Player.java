// Stand-in for the Bukkit API of a Minecraft server: only the members the plugin calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender
{
  boolean teleport(Location location);
  void kickPlayer(String message);
}
