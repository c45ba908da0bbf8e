// Stand-in for Bukkit's PlayerInventory: 36 slots of up to 64 items, slot 0 is the hand.
package org.bukkit.inventory;

import java.util.Arrays;

public class PlayerInventory {
	private final ItemStack[] contents = new ItemStack[36];

	@Deprecated
	public ItemStack getItemInHand() {
		return contents[0];
	}

	public int firstEmpty() {
		return Arrays.asList(contents).indexOf(null);
	}

	public boolean containsAtLeast(ItemStack item, int amount) {
		for (ItemStack stack : contents) {
			if (item.isSimilar(stack)) {
				amount -= stack.getAmount();
			}
		}
		return amount <= 0;
	}

	public void addItem(ItemStack... items) {
		move(items, true);
	}

	public void removeItem(ItemStack... items) {
		move(items, false);
	}

	// What does not fit, or is not there, is left out.
	private void move(ItemStack[] items, boolean add) {
		for (int i = 0; i < items.length; i++) {
			int left = items[i].getAmount();
			// Slots fill in index order, empties included, each type stacking to 64; Bukkit fills
			// partial stacks first, up to each material's limit.
			for (int slot = 0; slot < contents.length && left > 0; slot++) {
				if (add && contents[slot] == null) {
					contents[slot] = new ItemStack(items[i].getType(), 0);
				}
				if (items[i].isSimilar(contents[slot])) {
					int moved = Math.min(left, add ? 64 - contents[slot].getAmount() : contents[slot].getAmount());
					contents[slot].setAmount(contents[slot].getAmount() + (add ? moved : -moved));
					left -= moved;
					if (contents[slot].getAmount() == 0) {
						contents[slot] = null;
					}
				}
			}
		}
	}

	@Override
	public String toString() {
		return "Inventory: " + Arrays.toString(contents);
	}
}
