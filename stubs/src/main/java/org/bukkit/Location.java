// Stand-in for the Bukkit API of a Minecraft server: only the members the plugin calls.
package org.bukkit;

public class Location
{
  private final World world;

  public Location(World world)
  {
    this.world = world;
  }

  public World getWorld()
  {
    return world;
  }
}
