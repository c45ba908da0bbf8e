// Stand-in for BannerBoard's entry point.
package me.calrovik.bannerboard.api;

import org.bukkit.World;

/**
 * getAPI gives null until enable has run.
 */
public class BannerBoardManager {
	private static BannerBoardAPI api;

	public static BannerBoardAPI getAPI() {
		return api;
	}

	public static void enable(World world) {
		api = new BannerBoardAPI(world);
		api.reload();
	}
}
