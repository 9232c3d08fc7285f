/*
 * Picks the subcommand for the /endresetter arguments. The shown subcommands do their work in
 * their constructors, so creating one also runs it, and the returned object only reports the
 * outcome.
 */
package com.dalmenix.endresetter.command;

import com.dalmenix.endresetter.Main;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class CommandFactory
{
  private static final String WRONG_PERMISSION_MESSAGE = String.format("%sYou don't have the permission to use this command.", ChatColor.RED);
  private static final String WRONG_ARGUMENTS_MESSAGE = String.format("%sWrong command. Please use /endresetter help for more information.", ChatColor.RED);
  
  public static Command createCommand(Main plugin, CommandSender sender, org.bukkit.command.Command command, String label, String[] args)
  {
    // A bare /endresetter shows the help text.
    if (args.length < 1)
    {
      return new HelpCommand(plugin, sender, args, WRONG_ARGUMENTS_MESSAGE, WRONG_PERMISSION_MESSAGE);
    }
    
    // Matching ignores case, so "RESET" selects the reset command; any other word falls through to
    // help.
    String cmd = args[0].toLowerCase();
    
    switch (cmd)
    {
      case "reset":
        return new ResetCommand(plugin, sender, args, WRONG_ARGUMENTS_MESSAGE, WRONG_PERMISSION_MESSAGE);
      default:
        return new HelpCommand(plugin, sender, args, WRONG_ARGUMENTS_MESSAGE, WRONG_PERMISSION_MESSAGE);
    }
  }
}
