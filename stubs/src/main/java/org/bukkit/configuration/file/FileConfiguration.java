// Stand-in for the Bukkit API of a Minecraft server: only the members the plugin calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class FileConfiguration
{
  /**
   * Paths are flat keys here, unlike Bukkit, which nests dotted paths into sections.
   */
  protected final Map<String, Object> values = new LinkedHashMap<>();

  public String getString(String path)
  {
    Object value = values.get(path);
    return value == null ? null : value.toString();
  }

  public int getInt(String path)
  {
    Object value = values.get(path);
    return value instanceof Number ? ((Number) value).intValue() : 0;
  }

  public void set(String path, Object value)
  {
    values.put(path, value);
  }

  public void save(File file) throws IOException
  {
    Files.writeString(file.toPath(), saveToString());
  }

  public abstract String saveToString();
}
