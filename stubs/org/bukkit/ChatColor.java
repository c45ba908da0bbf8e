// Stand-in for Bukkit's ChatColor: the colours MessageManager uses, through bungeecord-chat's.
package org.bukkit;

public enum ChatColor {
	RED, GREEN;

	@Override
	public String toString() {
		return net.md_5.bungee.api.ChatColor.valueOf(name()).toString();
	}

	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
		return net.md_5.bungee.api.ChatColor.translateAlternateColorCodes(altColorChar, textToTranslate);
	}
}
