// Stand-in for the Bukkit API of a Minecraft server: only the members the plugin calls.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Player;

public interface World
{
  List<Player> getPlayers();
  Location getSpawnLocation();
}
