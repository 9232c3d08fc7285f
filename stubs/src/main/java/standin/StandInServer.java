// Stand-in for a Minecraft server that speaks the Bukkit API. No game runs: it loads the
// plugins/*.jar of its working directory, ticks 20 times a second, holds the worlds world and
// world_the_end as folders, and takes console commands on standard input. Players are names that
// join, move between worlds and get kicked. As on a server, only the thread that ticks may move or
// kick players, unload worlds and dispatch commands; console lines are handed to it.
package standin;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, BukkitScheduler
{
  private record Task(Runnable task, long first, long period)
  {
  }

  private final Thread thread = Thread.currentThread();
  private final File folder;
  private final PrintStream out;
  private final Map<String, StandInWorld> worlds = new ConcurrentHashMap<>();
  private final List<StandInPlayer> players = new CopyOnWriteArrayList<>();
  private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
  private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<>();
  private final List<Task> tasks = new CopyOnWriteArrayList<>();
  private final ConsoleCommandSender console = new ConsoleCommandSender()
  {
    @Override
    public void sendMessage(String message)
    {
      out.println(message);
    }

    @Override
    public boolean hasPermission(String name)
    {
      return true;
    }
  };
  private volatile boolean running = true;
  private long ticks;

  /**
   * Makes the world folders that are missing, so a deleted End comes back new and empty.
   */
  public StandInServer(File folder, PrintStream out)
  {
    this.folder = folder;
    this.out = out;
    for (String name : new String[] { "world", "world_the_end" })
    {
      new File(folder, name).mkdirs();
      worlds.put(name, new StandInWorld(name));
    }
    Bukkit.setServer(this);
  }

  public static void main(String[] args) throws Exception
  {
    StandInServer server = new StandInServer(new File("").getAbsoluteFile(), System.out);
    server.loadPlugins();
    Thread console = new Thread(() ->
    {
      Scanner in = new Scanner(System.in);
      while (in.hasNextLine())
      {
        String line = in.nextLine();
        server.scheduleSyncDelayedTask(null, () -> server.dispatchCommand(server.console, line));
      }
    });
    console.setDaemon(true);
    console.start();
    while (server.running)
    {
      server.tick();
      Thread.sleep(50);
    }
    // Ends the process so that JVM shutdown hooks run.
    System.exit(0);
  }

  /**
   * Enables each plugins/*.jar from the main class and commands of its plugin.yml.
   */
  public List<JavaPlugin> loadPlugins() throws Exception
  {
    File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
    for (File jar : jars == null ? new File[0] : jars)
    {
      URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
      Map<String, Object> description;
      try (InputStream in = loader.findResource("plugin.yml").openStream())
      {
        description = new Yaml().load(in);
      }
      String name = (String) description.get("name");
      Map<String, PluginCommand> own = new HashMap<>();
      for (Object command : ((Map<?, ?>) description.getOrDefault("commands", Map.of())).keySet())
        own.put((String) command, new PluginCommand());
      commands.putAll(own);
      JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
      plugin.initialize(this, new File(folder, "plugins/" + name), logger(name), own);
      plugins.add(plugin);
      plugin.onEnable();
    }
    return plugins;
  }

  private Logger logger(String name)
  {
    Logger logger = Logger.getAnonymousLogger();
    logger.setUseParentHandlers(false);
    logger.addHandler(new Handler()
    {
      @Override
      public void publish(LogRecord record)
      {
        out.println("[" + name + "] " + record.getMessage());
      }

      @Override
      public void flush()
      {
      }

      @Override
      public void close()
      {
      }
    });
    return logger;
  }

  /**
   * Runs each repeating task that is due at this tick, and each delayed task once.
   */
  public void tick()
  {
    for (Task task : tasks)
    {
      if (task.period() == 0 ? tasks.remove(task) : ticks >= task.first() && (ticks - task.first()) % task.period() == 0)
      {
        try
        {
          task.task().run();
        }
        catch (RuntimeException ex)
        {
          out.println("Task failed: " + ex);
        }
      }
    }
    ticks++;
  }

  @Override
  public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period)
  {
    tasks.add(new Task(task, ticks + delay, period));
    // The plugin argument is ignored and the id is the list size, so ids can repeat once delayed
    // tasks leave the list; Bukkit gives each task its own id.
    return tasks.size();
  }

  @Override
  public int scheduleSyncDelayedTask(Plugin plugin, Runnable task)
  {
    tasks.add(new Task(task, ticks, 0));
    return tasks.size();
  }

  private void onServerThread(String what)
  {
    if (Thread.currentThread() != thread)
      throw new IllegalStateException(what + " outside the server thread");
  }

  @Override
  public boolean dispatchCommand(CommandSender sender, String commandLine)
  {
    onServerThread("Command");
    String[] words = commandLine.trim().split("\\s+");
    List<String> rest = List.of(words).subList(1, words.length);
    PluginCommand command = commands.get(words[0]);
    if (command != null)
      return command.execute(sender, words[0], rest.toArray(new String[0]));
    switch (words[0])
    {
      case "join":
        players.add(new StandInPlayer(words[1], rest.subList(1, rest.size())));
        return true;
      case "tp":
        return player(words[1]).teleport(worlds.get(words[2]).getSpawnLocation());
      case "as":
        return dispatchCommand(player(words[1]), String.join(" ", rest.subList(1, rest.size())));
      case "stop":
        stop();
        return true;
      default:
        out.println("Unknown command: " + commandLine);
        return false;
    }
  }

  private StandInPlayer player(String name)
  {
    return players.stream().filter(player -> player.name.equals(name)).findFirst().orElseThrow(() -> new IllegalArgumentException("No player " + name));
  }

  private void stop()
  {
    if (!running)
      return;
    running = false;
    // Players stay online here, whereas a Bukkit server kicks every player when it shuts down.
    for (JavaPlugin plugin : plugins)
      plugin.onDisable();
  }

  @Override
  public BukkitScheduler getScheduler()
  {
    return this;
  }

  @Override
  public int broadcastMessage(String message)
  {
    out.println(message);
    for (StandInPlayer player : players)
      player.sendMessage(message);
    // Every player gets the message and counts toward the result; Bukkit sends only to holders of
    // the user broadcast permission and counts those.
    return players.size();
  }

  @Override
  public World getWorld(String name)
  {
    return worlds.get(name);
  }

  @Override
  public boolean unloadWorld(World world, boolean save)
  {
    onServerThread("World unload");
    // The save flag is ignored and the world unloads even with players in it, where Bukkit returns
    // false for a world that still holds players.
    return worlds.values().remove(world);
  }

  @Override
  public Collection<? extends Player> getOnlinePlayers()
  {
    // A copy is returned, unlike Bukkit, whose collection is a live read-only view.
    return List.copyOf(players);
  }

  @Override
  public ConsoleCommandSender getConsoleSender()
  {
    return console;
  }

  private class StandInWorld implements World
  {
    private final String name;

    StandInWorld(String name)
    {
      this.name = name;
    }

    @Override
    public List<Player> getPlayers()
    {
      return players.stream().filter(player -> player.world == this).collect(Collectors.toList());
    }

    @Override
    public Location getSpawnLocation()
    {
      return new Location(this);
    }
  }

  private class StandInPlayer implements Player
  {
    private final String name;
    private final List<String> permissions;
    private volatile World world = worlds.get("world");

    StandInPlayer(String name, List<String> permissions)
    {
      this.name = name;
      this.permissions = permissions;
    }

    @Override
    public void sendMessage(String message)
    {
      out.println("[" + name + "] " + message);
    }

    @Override
    public boolean hasPermission(String name)
    {
      return permissions.contains(name);
    }

    @Override
    public boolean teleport(Location location)
    {
      onServerThread("Teleport");
      if (location.getWorld() != world)
        out.println(name + " moved to " + ((StandInWorld) location.getWorld()).name);
      world = location.getWorld();
      return true;
    }

    @Override
    public void kickPlayer(String message)
    {
      onServerThread("Kick");
      players.remove(this);
      out.println(name + " was kicked: " + message);
    }
  }
}
