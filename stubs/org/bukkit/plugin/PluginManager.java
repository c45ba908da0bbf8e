// Stand-in for Bukkit's PluginManager: knows which of the other plug-ins are enabled.
package org.bukkit.plugin;

import java.util.HashSet;
import java.util.Set;

public class PluginManager {
	private final Set<String> enabled = new HashSet<>();

	public void enable(String name) {
		enabled.add(name);
	}

	public boolean isPluginEnabled(String name) {
		return enabled.contains(name);
	}
}
