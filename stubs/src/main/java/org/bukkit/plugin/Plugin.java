// Stand-in for the Bukkit API of a Minecraft server: only the members the plugin calls.
package org.bukkit.plugin;

public interface Plugin
{
  void onEnable();
  void onDisable();
}
