// Stand-in for the Bukkit API of a Minecraft server: only the members the plugin calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler
{
  int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period);

  int scheduleSyncDelayedTask(Plugin plugin, Runnable task);
}
