/*
 * Base for subcommands that stores the plugin, the sender, the arguments and the two failure
 * messages. The permission check, argument check and execution are left to subclasses; success
 * starts false and a subclass sets it.
 */
package com.dalmenix.endresetter.command;

import com.dalmenix.endresetter.Main;

import org.bukkit.command.CommandSender;

public abstract class Command
{
  protected CommandSender sender;
  protected boolean success;
  protected String[] args;
  protected String usageMessage;
  protected String wrongPermissionMessage;
  protected Main plugin;

  /**
   * Hidden so that every subcommand must be built with all of its fields.
   */
  private Command() { }
  public Command(Main plugin, CommandSender sender, String[] args, String usageMessage, String wrongPermissionMessage)
  {
    this.plugin = plugin;
    this.sender = sender;
    this.args = args;
    this.usageMessage = usageMessage;
    this.wrongPermissionMessage = wrongPermissionMessage;
    success = false;
  }
  
  protected abstract boolean argumentsValid();
  
  public CommandSender getSender()
  {
    return sender;
  }
  
  protected abstract void executeCommand();
  protected abstract boolean permissionsValid();
  
  public boolean successfullyExecuted()
  {
    return success;
  }
}
