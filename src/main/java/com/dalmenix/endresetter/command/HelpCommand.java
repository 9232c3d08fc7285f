/*
 * Prints the plugin's help text. The constructor runs the whole command: it checks permission
 * first, then the argument count, and only then sends the text; success is true only when the text
 * was sent.
 */
package com.dalmenix.endresetter.command;

import com.dalmenix.endresetter.Main;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;

public final class HelpCommand extends Command
{
  public HelpCommand(Main plugin, CommandSender sender, String[] args, String usageMessage, String wrongPermissionMessage)
  {
    super(plugin, sender, args, usageMessage, wrongPermissionMessage);
    // Checking permission first means a sender without permission never sees the usage message.
    if (!permissionsValid())
    {
      sender.sendMessage(wrongPermissionMessage);
      success = false;
    }
    else if (!argumentsValid())
    {
      sender.sendMessage(usageMessage);
      success = false;
    }
    else
    {
      executeCommand();
      success = true;
    }
  }

  @Override
  protected void executeCommand()
  {
    sender.sendMessage(String.format("%sEndResetter written by examplemaker", ChatColor.WHITE));
    sender.sendMessage(String.format("%sContact: examplemaker@mail.example", ChatColor.WHITE));
    // Sends a line holding only a gray color code, which shows as a blank spacer.
    sender.sendMessage(String.format("%s", ChatColor.GRAY));
    sender.sendMessage(String.format("%sList of all EndResetter commands:", ChatColor.GOLD));
    sender.sendMessage(String.format("%s-----------------------------------------------------", ChatColor.YELLOW));
    sender.sendMessage(String.format("%s /endresetter help - Display a help message", ChatColor.GRAY));
    sender.sendMessage(String.format("%s /endresetter reset [TIME] - Resets the end. Optionally resets the end TIME minutes after the last player left. You can turn off automatic reset by setting time to 0.", ChatColor.GRAY));
  }
  
  @Override
  protected boolean argumentsValid()
  {
    // Zero or one argument passes, for example "/endresetter" or "/endresetter help";
    // "/endresetter help x" gets the usage message instead.
    return args.length == 0 || args.length == 1;
  }

  @Override
  protected boolean permissionsValid()
  {
    // Players need endresetter.help and the console always passes; any other sender, such as a
    // command block, is refused.
    if (sender.hasPermission("endresetter.help") && sender instanceof Player)   
      return true;
    else if (sender instanceof ConsoleCommandSender)
      return true;
    return false;
  }
}
