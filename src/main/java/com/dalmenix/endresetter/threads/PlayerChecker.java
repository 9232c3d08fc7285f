package com.dalmenix.endresetter.threads;

import com.dalmenix.endresetter.Main;

public class PlayerChecker implements Runnable {

	private Main plugin;

	public PlayerChecker(Main plugin) {
		this.plugin = plugin;
	}

	@Override
	public void run() {
		if (plugin.isRunning()) {
			// Any player in the End refreshes the last-seen time, so the wait is counted from when
			// it last held players.
			if (!plugin.getServer().getWorld(Main.END_WORLD).getPlayers().isEmpty())
				plugin.setLastTimeEnd(System.currentTimeMillis());

			// Reset the End once it has been empty for longer than the configured wait
			if (plugin.getSecondsToWait() > 0L && plugin.getLastTimeEnd() != -1L
					&& (System.currentTimeMillis() - plugin.getLastTimeEnd()) / 1000L > plugin.getSecondsToWait()) {
				plugin.resetEnd(-1);
			}
		}

	}

}
