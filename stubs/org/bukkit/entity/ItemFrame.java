// Stand-in for Bukkit's ItemFrame: an entity that hangs in one block.
package org.bukkit.entity;

import org.bukkit.Location;

public class ItemFrame extends Entity {
	public ItemFrame(Location location) {
		super(location);
	}
}
