// Stand-in for the Bukkit API of a Minecraft server: only the members the plugin calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin
{
  private Server server;
  private File dataFolder;
  private Logger logger;
  private Map<String, PluginCommand> commands;

  /**
   * Called by the stand-in server before onEnable, with the commands of the plugin's plugin.yml.
   */
  public void initialize(Server server, File dataFolder, Logger logger, Map<String, PluginCommand> commands)
  {
    this.server = server;
    this.dataFolder = dataFolder;
    this.logger = logger;
    this.commands = commands;
  }

  @Override
  public void onEnable()
  {
  }

  @Override
  public void onDisable()
  {
  }

  public File getDataFolder()
  {
    return dataFolder;
  }

  public Logger getLogger()
  {
    return logger;
  }

  public Server getServer()
  {
    return server;
  }

  public PluginCommand getCommand(String name)
  {
    return commands.get(name);
  }
}
