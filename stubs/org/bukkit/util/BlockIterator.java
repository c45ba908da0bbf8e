// Stand-in for Bukkit's BlockIterator: the blocks along the line of sight from the eyes, 1.62 above the feet, nearest first.
package org.bukkit.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class BlockIterator implements Iterator<Block> {
	private final Iterator<Block> blocks;

	public BlockIterator(Player entity, int maxDistance) {
		Location feet = entity.getLocation();
		double yaw = Math.toRadians(feet.getYaw());
		double pitch = Math.toRadians(feet.getPitch());
		Map<String, Block> line = new LinkedHashMap<>();
		// Unlike Bukkit, where 0 means no limit, a maxDistance of 0 here gives only the eye block,
		// and 0.01 steps can miss corner-clipped blocks.
		for (double distance = 0; distance <= maxDistance; distance += 0.01) {
			Location block = new Location(feet.getWorld(), Math.floor(feet.getX() - Math.sin(yaw) * Math.cos(pitch) * distance),
					Math.floor(feet.getY() + 1.62 - Math.sin(pitch) * distance), Math.floor(feet.getZ() + Math.cos(yaw) * Math.cos(pitch) * distance), 0, 0);
			line.putIfAbsent(block.getX() + " " + block.getY() + " " + block.getZ(), new Block(block));
		}
		blocks = line.values().iterator();
	}

	@Override
	public boolean hasNext() {
		return blocks.hasNext();
	}

	@Override
	public Block next() {
		return blocks.next();
	}
}
