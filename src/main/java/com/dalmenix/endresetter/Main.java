/*
 * Bukkit plugin entry point that loads its settings from config.yml in the plugin data folder,
 * copying the bundled default when the file is absent. It keeps the world names and start command
 * in static fields and keeps the End wait state in instance fields. On enable it schedules a
 * repeating PlayerChecker and registers the command executor; the checker can read and change the
 * wait state through the getters and setters. resetEnd either stores a new wait time, switches the
 * automatic reset off, or restarts at once. A restart counts down on its own thread, then on the
 * server thread moves End players, kicks everyone, unloads the End, registers a shutdown hook that
 * deletes the End folder and runs the start command, and stops the server.
 */
package com.dalmenix.endresetter;

import com.dalmenix.endresetter.commandexecutor.MainCommandExecutor;
import com.dalmenix.endresetter.threads.PlayerChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin
{
  /*###############
  #-----DATA------#
  ##############*/
  
  private File configFile;
  
  /**
   * These defaults are replaced by config values in createPaths.
   */
  public static String START_COMMAND = "start start.bat";
  public static String END_WORLD = "world_the_end";
  public static String NORMAL_WORLD = "world";
  
  /**
   * -1 means no time is recorded.
   */
  private long lastTimeEnd = -1;
  /**
   * -1 means the automatic reset is off.
   */
  private long secondsToWait = -1;
  private FileConfiguration config;
  /**
   * True from onEnable until onDisable and read through isRunning.
   */
  private boolean running;
  private int shutdownCountdown = 3;
  
  /*###############
  #---START AND END-----#
  ##############*/
  
  @Override
  public void onEnable()
  {
    running = true;
    createPaths();
    reload();
    getLogger().info("EndResetter has been enabled.");
  }
  
  @Override
  public void onDisable()
  {
    running = false;
    // Writes the in-memory config, including any minutes-to-wait set by resetEnd, back to disk.
    persistConfig();
    unload();
    getLogger().info("EndResetter has been disabled.");
  }
  
  /*###############
  #-----SETUP-----#
  ##############*/
  
  private void createPaths()
  {
    try
    {
      if (configFile == null)
        configFile = new File(getDataFolder(), "config.yml");
      if (!configFile.exists())
      {
        // The data folder may not exist yet, and createNewFile fails without its parent directory.
        configFile.getParentFile().mkdirs();
        configFile.createNewFile();
        copy(Main.class.getResourceAsStream("/config.yml"), configFile);
      }
      config = YamlConfiguration.loadConfiguration(configFile);
      // Saving right after loading writes the loaded settings back to config.yml on disk.
      persistConfig(); // Inits config file
      // The key depends on the OS name: any name containing "win" reads start-command-windows and
      // all others read start-command-linux; a missing os.name counts as linux.
      START_COMMAND = config.getString(String.format("start-command-%s", System.getProperty("os.name", "linux").toLowerCase().contains("win") ? "windows" : "linux"));
      END_WORLD = config.getString("end-world-name");
      NORMAL_WORLD = config.getString("world-name");
      shutdownCountdown = config.getInt("shutdown-countdown");
      // Converts minutes to seconds: 5 gives 300, and a stored -1 gives -60, which is still
      // negative.
      secondsToWait = config.getInt("minutes-to-wait") * 60;
    }
    catch (IOException ex)
    {
      getLogger().severe(String.format("Could not save config %s", configFile.getAbsolutePath()));
    }
  }
  
  /**
   * Streams in 2048-byte chunks until read returns -1 and closes both streams; an IOException is
   * printed, not rethrown.
   */
  public void copy(InputStream src, File target)
  {
    try (src; FileOutputStream fos = new FileOutputStream(target))
    {
      byte[] buf = new byte[2048];
      int r;
      while ((r = src.read(buf)) != -1)
      {
        fos.write(buf, 0, r);
      }
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
  }
  
  private void persistConfig()
  {
    try
    {
      config.save(configFile);
    }
    catch (IOException ex)
    {
      getLogger().severe(String.format("Could not save config %s", configFile.getAbsolutePath()));
    }
  }
  
  public void reload()
  {
    // Starts at once and repeats every 20 ticks, which is one second at the normal tick rate; each
    // call to reload registers one more task.
    getServer().getScheduler().scheduleSyncRepeatingTask(this, new PlayerChecker(this), 0L, 20L);
    getCommand("endresetter").setExecutor(new MainCommandExecutor(this));
    
    getLogger().info("EndResetter enabled");
  }
  
  public void unload()
  {
    getLogger().info("EndResetter disabled");
  }
  
  
  /*###############
  #-----ACTIONS-----#
  ##############*/
  
  public void resetEnd(int minutes)
  {
    // Zero switches the automatic reset off by storing -1 in both the config and the field.
    if (minutes == 0)
    {
      config.set("minutes-to-wait", -1);
      secondsToWait = -1;
      return;
    }
    else if (minutes > 0)
    {
      // A positive value only arms the timer, for example 10 gives 600 seconds; the End is not
      // touched here.
      config.set("minutes-to-wait", minutes);
      secondsToWait = minutes * 60;
      getServer().broadcastMessage(String.format("%sScheduled End reset for %d minutes after last player left End.", ChatColor.YELLOW, minutes));
      return;
    }
    // A negative value means reset now; clearing the wait state first keeps the timer from arming
    // a second reset during the countdown.
    lastTimeEnd = -1;
    secondsToWait = -1;
    // The countdown sleeps, so it runs off the server thread to keep the server ticking.
    new Thread(new Runnable()
    {
      public void run()
      {
        // With the default of 3 it broadcasts 3, 2 and 1, about one second apart.
        for (int i = shutdownCountdown; i > 0; --i)
        {
          getServer().broadcastMessage(String.format("%s%d seconds until server restart.", ChatColor.GREEN, i));
          try
          {
            Thread.sleep(1000);
          }
          catch (InterruptedException ex)
          {
            ex.printStackTrace();
          }
        }
        getServer().broadcastMessage(String.format("%sServer is restarting!", ChatColor.YELLOW));
        // The server takes moves, kicks, unloads and commands only on its own thread.
        getServer().getScheduler().scheduleSyncDelayedTask(Main.this, new Runnable()
        {
          public void run()
          {
            teleportAllPlayersFromEndToWorld();
            kickAllPlayers();
            // False unloads the End without saving it, because its folder is deleted later anyway.
            getServer().unloadWorld(getServer().getWorld(END_WORLD), false);
            // The hook runs when the JVM exits after "stop", so the End folder is deleted only
            // after the server has shut down.
            Runtime.getRuntime().addShutdownHook(new Thread(new Runnable()
            {
              @Override
              public void run()
              {
                try
                {
                  Thread.sleep(4000);
                  String jarPathAbsolute = Main.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
                  // Strips one path segment at a time: /srv/mc/plugins/EndResetter.jar gives
                  // /srv/mc/plugins, and then /srv/mc as the server folder.
                  String pluginFolderAbsolute = jarPathAbsolute.substring(0, jarPathAbsolute.lastIndexOf("/"));
                  File serverFolderAbsolute = new File(pluginFolderAbsolute.substring(0, pluginFolderAbsolute.lastIndexOf("/")));
              
                  FileUtils.deleteDirectory(new File(serverFolderAbsolute, END_WORLD));
                  // Changes into the server folder first, so the start command runs there.
                  runConsole(String.format("cd \"%s\" && %s", serverFolderAbsolute.getAbsolutePath(), START_COMMAND));
                }
                catch (IOException | InterruptedException | URISyntaxException ex)
                {
                  ex.printStackTrace();
                }
              }
            }));
            // end server
            getServer().dispatchCommand(Bukkit.getConsoleSender(), "stop");
          }
        });
      }
    }).start();

  }
  
  private void teleportAllPlayersFromEndToWorld()
  {
    World endWorld = getServer().getWorld(END_WORLD);
    World normalWorld = getServer().getWorld(NORMAL_WORLD);
    // Only players standing in the End are moved, and they go to the normal world's spawn.
    for (Player player : endWorld.getPlayers())
    {
      player.teleport(normalWorld.getSpawnLocation());
    }
  }
  
  private void kickAllPlayers()
  {
    for (Player player : getServer().getOnlinePlayers())
    {
      player.kickPlayer("You got kicked because of a server restart.");
    }
  }
  
  /**
   * Runs the string through cmd.exe /c on Windows or /bin/bash -c elsewhere; the process is
   * started but not waited for.
   */
  private void runConsole(String argument) throws IOException
  {
    List<String> command = new ArrayList<>();
    String os = System.getProperty("os.name", "linux").toLowerCase();
    if (os.contains("win"))
    {
      command.add("cmd.exe");
      command.add("/c");
    }
    else
    {
      command.add("/bin/bash");
      command.add("-c");
    }
    command.add(argument);
    ProcessBuilder consoleBuilder = new ProcessBuilder(command);
    consoleBuilder.start();
  }
  
  
  /*###############
  #-----GETTER-AND-SETTER-----#
  ##############*/

  
  public long getLastTimeEnd()
  {
    return lastTimeEnd;
  }
  
  public void setLastTimeEnd(long lastTimeEnd)
  {
    this.lastTimeEnd = lastTimeEnd;
  }
  
  public long getSecondsToWait()
  {
    return secondsToWait;
  }
  
  public void setSecondsToWait(long secondsToWait)
  {
    this.secondsToWait = secondsToWait;
  }
  
  public boolean isRunning()
  {
    return running;
  }
}
