// Stand-in for the Bukkit API of a Minecraft server: only the members the plugin calls.
package org.bukkit;

import org.bukkit.command.ConsoleCommandSender;

public final class Bukkit
{
  private static Server server;

  public static void setServer(Server server)
  {
    Bukkit.server = server;
  }

  public static ConsoleCommandSender getConsoleSender()
  {
    return server.getConsoleSender();
  }
}
