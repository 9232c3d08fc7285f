/*
 * Handles "/endresetter reset [minutes]" by turning the optional number into the value that
 * resetEnd expects. Its constructor checks permission, then the argument count, and then runs the
 * command at once.
 */
package com.dalmenix.endresetter.command;

import com.dalmenix.endresetter.Main;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;

public final class ResetCommand extends Command
{
  public ResetCommand(Main plugin, CommandSender sender, String[] args, String usageMessage, String wrongPermissionMessage)
  {
    super(plugin, sender, args, usageMessage, wrongPermissionMessage);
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
    // Stays -1 for a bare "reset" or a non-numeric value such as "reset abc", and resetEnd then
    // restarts at once.
    int minutesToReset = -1;
    if (args.length == 2)
    {
      try
      {
        // "reset 10" arms a 10-minute timer, "reset 0" switches the automatic reset off, and
        // "reset -5" resets at once like the default.
        minutesToReset = Integer.parseInt(args[1]);
      }
      catch (NumberFormatException e)
      {
        // Not an integer -> keep the default and reset right away
      }
    }
    if (minutesToReset == 0)
      sender.sendMessage(String.format("%sAutomatic End reset turned off.", ChatColor.DARK_GREEN));
    if (minutesToReset > 0)
      sender.sendMessage(String.format("%sAutomatic End reset turned on.", ChatColor.DARK_GREEN));
    plugin.resetEnd(minutesToReset);
  }
  
  @Override
  protected boolean argumentsValid()
  {
    // args[0] is the word "reset" itself, so one or two arguments are allowed.
    return args.length == 1 || args.length == 2;
  }

  @Override
  protected boolean permissionsValid()
  {
    // && binds tighter than ||, so this passes for a player with endresetter.reset, or for the
    // console.
    if (sender.hasPermission("endresetter.reset") && sender instanceof Player || sender instanceof ConsoleCommandSender)
      return true;
    return false;
  }
}
