package com.dalmenix.endresetter.commandexecutor;

import com.dalmenix.endresetter.Main;
import com.dalmenix.endresetter.command.CommandFactory;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class MainCommandExecutor implements CommandExecutor
{
  private Main plugin;
  
  public MainCommandExecutor(Main plugin)
  {
    this.plugin = plugin;
  }
  
  /**
   * Creating the subcommand runs it; it answers the sender itself, so this always returns true.
   */
  @Override
  public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
  {
    CommandFactory.createCommand(plugin, sender, command, label, args);
    return true;
  }
}
