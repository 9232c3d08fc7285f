// Stand-in for the Bukkit API of a Minecraft server: only the members the plugin calls.
package org.bukkit;

public enum ChatColor
{
  WHITE('f'), GRAY('7'), GOLD('6'), YELLOW('e'), RED('c'), GREEN('a'), DARK_GREEN('2');

  private final char code;

  ChatColor(char code)
  {
    this.code = code;
  }

  @Override
  public String toString()
  {
    return "\u00a7" + code;
  }
}
