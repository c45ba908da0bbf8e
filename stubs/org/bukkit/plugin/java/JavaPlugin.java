// Stand-in for Bukkit's JavaPlugin: config.yml lives in plugins/<plug-in name>/.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {
	private Server server;
	private File configFile;
	private FileConfiguration config;
	private boolean enabled;

	public final void init(Server server, String name) {
		this.server = server;
		this.configFile = new File(new File("plugins", name), "config.yml");
	}

	public Server getServer() {
		return server;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			if (enabled) {
				onEnable();
			} else {
				onDisable();
			}
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	/**
	 * Unlike Bukkit, which also takes defaults from the config.yml bundled in the plug-in jar,
	 * this stub reads only the file on disk.
	 */
	public void reloadConfig() {
		config = new FileConfiguration();
		if (configFile.exists()) {
			config.load(configFile);
		}
	}

	public void saveConfig() {
		getConfig().save(configFile);
	}
}
