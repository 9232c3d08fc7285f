/*
 * Each test copies the built plugin jar into a fresh temporary server folder, starts a
 * StandInServer there that prints into an in-memory buffer, and drives the plugin with console
 * command lines. It then checks the printed text, the saved config.yml, or values read from the
 * plugin by reflection. Work handed to the server's scheduler runs only inside tick, so second and
 * await advance the server by hand. One test instead runs the server jar as its own java process
 * fed over standard input, so that shutdown, removal of the End folder and the start command can
 * be observed.
 */
package com.dalmenix.endresetter;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import standin.StandInServer;

/**
 * Runs the plugin jar in the stand-in server, in a server folder of its own, from the console.
 */
class EndResetterTest
{
  private static final String NO_PERMISSION = "\u00a7cYou don't have the permission to use this command.";
  
  @TempDir
  File temp;
  File folder;
  /**
   * Outlives restart: the new server gets a fresh PrintStream over this same buffer, so text from
   * before a restart stays here until run resets it.
   */
  private final ByteArrayOutputStream output = new ByteArrayOutputStream();
  private StandInServer server;
  private JavaPlugin plugin;
  
  @BeforeEach
  void start() throws Exception
  {
    folder = new File(temp, "server folder");
    new File(folder, "plugins").mkdirs();
    // Resolved against the working directory, so the jar must already be built there; Files.copy
    // throws NoSuchFileException otherwise.
    Files.copy(Path.of("target/EndResetter.jar"), folder.toPath().resolve("plugins/EndResetter.jar"));
    restart();
  }
  
  private void restart() throws Exception
  {
    server = new StandInServer(folder, new PrintStream(output, true, UTF_8));
    // Only one jar is copied, so index 0 is this plugin; a restart reuses the folder and so
    // rereads the saved config.yml.
    plugin = server.loadPlugins().get(0);
  }
  
  private String run(String commandLine)
  {
    // Clearing first makes the returned text exactly what this command printed at once; anything
    // printed later by ticks or other threads shows up only in output.
    output.reset();
    server.dispatchCommand(server.getConsoleSender(), commandLine);
    return output.toString(UTF_8);
  }
  
  private String config() throws Exception
  {
    return Files.readString(folder.toPath().resolve("plugins/EndResetter/config.yml"));
  }
  
  /** Main is loaded from the jar, not from this class path, so it is reached by name. */
  private Object call(String method, Object... args) throws Exception
  {
    // Takes the first public method of that name, inherited ones included, without checking
    // parameter types; a long result comes back boxed, so assertEquals compares it with a Long
    // such as 300L.
    return Arrays.stream(plugin.getClass().getMethods()).filter(m -> m.getName().equals(method)).findFirst().get().invoke(plugin, args);
  }
  
  private void second()
  {
    // Twenty ticks are one second of server time, with no wall-clock waiting.
    for (int i = 0; i < 20; i++)
      server.tick();
  }
  
  /** Ticks the server as it waits, so what the plugin hands to the server thread runs. */
  private void await(BooleanSupplier done) throws InterruptedException
  {
    // Gives up after 100 rounds of one tick and a 100 ms sleep, about ten seconds; callers assert
    // afterwards, so a timeout fails with the output shown.
    for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
    {
      server.tick();
      Thread.sleep(100);
    }
  }
  
  private void awaitOutput(String text) throws InterruptedException
  {
    await(() -> output.toString(UTF_8).contains(text));
    assertTrue(output.toString(UTF_8).contains(text), output.toString(UTF_8));
  }
  
  @Test
  void startMakesConfigFromDefaultAndLogsEnabled() throws Exception
  {
    assertTrue(config().contains("start-command-linux: sh start.sh\n"), config());
    assertTrue(config().contains("minutes-to-wait: -1\n"), config());
    assertTrue(output.toString(UTF_8).contains("[EndResetter] EndResetter has been enabled."), output.toString(UTF_8));
  }
  
  @Test
  void helpForNoWordOrOneWordAndWrongCommandForMore()
  {
    assertTrue(run("endresetter").contains("List of all EndResetter commands:"));
    assertTrue(run("endresetter help").contains("List of all EndResetter commands:"));
    // Two words starting with help, or three starting with reset, are too many and get the
    // wrong-command answer.
    assertTrue(run("endresetter help me").contains("Wrong command. Please use /endresetter help"));
    assertTrue(run("endresetter reset 1 2").contains("Wrong command. Please use /endresetter help"));
  }
  
  @Test
  void playerNeedsPermissionForHelpAndReset() throws Exception
  {
    run("join bob");
    // Words after the name are permissions: bob joins with none, alex with both the help and reset
    // ones.
    run("join alex endresetter.help endresetter.reset");
    assertEquals("[bob] " + NO_PERMISSION + "\n", run("as bob endresetter help"));
    run("as bob endresetter reset");
    // Waits without ticking, then compares the whole buffer, so any other line printed within 200
    // ms, even from another thread, fails the check.
    Thread.sleep(200);
    assertEquals("[bob] " + NO_PERMISSION + "\n", output.toString(UTF_8));
    assertTrue(run("as alex endresetter help").contains("[alex] \u00a76List of all EndResetter commands:"));
    assertTrue(run("as alex endresetter reset 2").contains("[alex] \u00a72Automatic End reset turned on."));
  }
  
  @Test
  void automaticResetOnIsSavedAndReadAtNextStart() throws Exception
  {
    run("join bob");
    String said = run("endresetter reset 5");
    assertTrue(said.contains("\u00a72Automatic End reset turned on."), said);
    assertTrue(said.contains("[bob] \u00a7eScheduled End reset for 5 minutes after last player left End."), said);
    // Stopping runs onDisable, which writes minutes-to-wait; the restarted plugin reads 5 minutes
    // back as 300 seconds.
    run("stop");
    assertTrue(config().contains("minutes-to-wait: 5\n"), config());
    restart();
    assertEquals(300L, call("getSecondsToWait"));
  }
  
  @Test
  void automaticResetOffWritesMinusOne() throws Exception
  {
    run("endresetter reset 5");
    assertTrue(run("endresetter reset 0").contains("\u00a72Automatic End reset turned off."));
    run("stop");
    assertTrue(config().contains("minutes-to-wait: -1\n"), config());
  }
  
  @Test
  void stopSavesConfigAndLogsDisabled() throws Exception
  {
    // With the file gone, the line checked below can only come from onDisable writing the setting
    // it holds in memory.
    Files.delete(folder.toPath().resolve("plugins/EndResetter/config.yml"));
    assertTrue(run("stop").contains("[EndResetter] EndResetter has been disabled."));
    assertTrue(config().contains("minutes-to-wait: -1\n"), config());
  }
  
  @ParameterizedTest
  @ValueSource(strings = { "-2", "soon" })
  void negativeOrNonNumericTimeResetsNow(String time) throws Exception
  {
    run("endresetter reset " + time);
    awaitOutput("\u00a7eServer is restarting!");
    awaitOutput("[EndResetter] EndResetter has been disabled.");
  }
  
  @Test
  void resetNowStopsServerThenDeletesEndAndRunsStartCommand() throws Exception
  {
    // The default start-command-linux is sh start.sh, so a file named restarted appearing in the
    // folder shows the start command ran.
    Files.writeString(folder.toPath().resolve("start.sh"), "touch restarted\n");
    File jar = new File(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    // Runs the jar holding StandInServer with the server folder as working directory, which main
    // takes as the folder for plugins and worlds.
    Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar", jar.getPath()).directory(folder).redirectErrorStream(true).start();
    process.getOutputStream().write("join alex\ntp alex world_the_end\nendresetter reset\n".getBytes());
    process.getOutputStream().close();
    boolean stopped = process.waitFor(60, TimeUnit.SECONDS);
    if (!stopped)
      process.destroy();
    assertTrue(stopped, "the server did not stop");
    String said = new String(process.getInputStream().readAllBytes(), UTF_8);
    for (String line : new String[] { "3 seconds until server restart.", "1 seconds until server restart.", "alex moved to world\n", "alex was kicked: You got kicked because of a server restart.", "EndResetter has been disabled." })
      assertTrue(said.contains(line), said);
    assertFalse(new File(folder, "world_the_end").exists());
    File restarted = new File(folder, "restarted");
    // The start command can still be running after the server process ends, so its file is polled
    // for.
    await(restarted::exists);
    assertTrue(restarted.exists());
  }
  
  @Test
  void checkerResetsEndOnceEmptyLongerThanTheWait() throws Exception
  {
    run("endresetter reset 1");
    run("join alex");
    second();
    assertEquals(60L, call("getSecondsToWait"), "the End never held a player");
    run("tp alex world_the_end");
    // Back-dates the last time the End was seen to 61 s ago, just past the 60 s wait, so only alex
    // being there keeps the reset off.
    call("setLastTimeEnd", System.currentTimeMillis() - 61000);
    second();
    assertEquals(60L, call("getSecondsToWait"), "a player in the End");
    run("tp alex world");
    // Now the End is empty and back-dated past the wait, so the next check resets and stops the
    // server.
    call("setLastTimeEnd", System.currentTimeMillis() - 61000);
    second();
    awaitOutput("alex was kicked: You got kicked because of a server restart.");
    awaitOutput("[EndResetter] EndResetter has been disabled.");
  }
}
