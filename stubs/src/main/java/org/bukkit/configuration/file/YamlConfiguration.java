// Stand-in for the Bukkit API of a Minecraft server: only the members the plugin calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration
{
  @Override
  public String saveToString()
  {
    DumperOptions options = new DumperOptions();
    options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
    return new Yaml(options).dump(values);
  }

  /**
   * A missing or unreadable file gives an empty configuration.
   */
  public static YamlConfiguration loadConfiguration(File file)
  {
    YamlConfiguration config = new YamlConfiguration();
    try (Reader reader = Files.newBufferedReader(file.toPath()))
    {
      Map<String, Object> loaded = new Yaml().load(reader);
      if (loaded != null)
        config.values.putAll(loaded);
    }
    catch (IOException ex)
    {
    }
    return config;
  }
}
