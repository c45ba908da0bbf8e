/*
 * Tests the shop end to end. Each test starts a Server, with or without Vault, feeds it console
 * lines such as SHOP, and checks what was printed, the saved config.yml or a rendered banner PNG.
 * setUp routes System.out, where player and console messages end up, into a buffer. It also
 * deletes the config so that defaults are written afresh, and writes a one-pixel red red.png into
 * BannerBoard's images folder. run returns and empties that buffer, so each check sees only the
 * output of its own lines.
 */
package me.calrovik.bannerboard.shops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

import org.bukkit.Server;
import org.junit.Before;
import org.junit.Test;

public class ShopTest {

	private static final File CONFIG = new File("plugins/BannerBoardShop/config.yml");
	// A banner of two frames at x 0 and 1, y 65, z 5: an item, then a command.
	private static final String[] SHOP = { "banner 1 shop 2 1 0 65 5", "give diamond 10", "tp 0.5 64 8.5 180 0", "/setitem 2 10 5 red.png Shiny Diamond",
			"tp 1.5 64 8.5 180 0", "/setcommand 1 50 red.png Free_Fly /say hi %player%" };

	private final ByteArrayOutputStream output = new ByteArrayOutputStream();

	@Before
	public void setUp() throws Exception {
		// The stream is encoded as UTF-8, the same charset run decodes with, so the § colour codes
		// survive the round trip.
		System.setOut(new PrintStream(output, true, "UTF-8"));
		// Without this, shops and edited messages from an earlier test would be read back on
		// start.
		CONFIG.delete();
		new File("plugins/BannerBoard/images").mkdirs();
		BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		// One red pixel; stretched to 64 by 64 when drawn, it turns the whole texture square
		// 0xFFFF0000.
		image.setRGB(0, 0, 0xFF0000);
		ImageIO.write(image, "png", new File("plugins/BannerBoard/images/red.png"));
	}

	private String run(Server server, String... lines) throws Exception {
		for (String line : lines) {
			server.handle(line);
		}
		String out = output.toString("UTF-8");
		// Reset so that the next call returns only new output.
		output.reset();
		return out;
	}

	private void expect(String out, String... parts) {
		for (String part : parts) {
			assertTrue(part + " in " + out, out.contains(part));
		}
	}

	private String config() throws Exception {
		return new String(Files.readAllBytes(CONFIG.toPath()), "UTF-8");
	}

	@Test
	public void startWritesDefaultsAndUsesEditedMessages() throws Exception {
		Server server = new Server(true);
		run(server, SHOP);
		// The edited message is checked on a new server started after stop. There & becomes §, so
		// a left click on the command frame prints §eNo sale of items.
		Files.write(CONFIG.toPath(), config().replace("&cThis frame does not allow the sale", "&eNo sale").getBytes("UTF-8"));
		server.stop();
		assertNull(Main.getInstance());
		expect(run(new Server(true), SHOP[0], "click 1 1 left"), "[Alex] §eNo sale of items.");
		// Without Vault, this single console line must be the only output.
		assertEquals("[CONSOLE] §cBannerBoard shop implementation disabled, Vault was not installed.\n", run(new Server(false)));
	}

	@Test
	public void setItemAndSetCommandFillTheFrames() throws Exception {
		expect(run(new Server(true), SHOP), "New item has", "New command item has successfully been added to BannerBoard shop with ID 1.");
		// Replacing each newline plus six spaces of nesting with a space puts every frame entry on
		// one line. Free_Fly is saved as Free Fly, and the command item gets sell price -1.
		expect(config().replace("\n      ", " "), "_0: name: Shiny Diamond amount: 2 totalBuyPrice: 10 totalSellPrice: 5 texture: red.png itemstack: |",
				"_1: name: Free Fly amount: 1 totalBuyPrice: 50 totalSellPrice: -1 texture: red.png command: say hi %player%");
	}

	@Test
	public void bannerShowsTexturesNamesAndOfferedPricesUntilCleared() throws Exception {
		Server server = new Server(true);
		run(server, SHOP);
		run(server, "render 1 banner.png");
		BufferedImage image = ImageIO.read(new File("banner.png"));
		// The points (64, 36) and (192, 36) lie inside the texture squares of frames 0 and 1,
		// which span x 32 to 96 and y 4 to 68 of each tile.
		assertEquals(0xFFFF0000, image.getRGB(64, 36));
		assertEquals(0xFFFF0000, image.getRGB(192, 36));
		// The 12-row strips starting at y 76, 94 and 112 hold the name, buy and sell text. Frame
		// 1's sell strip has no white because the command item's sell price is -1, so it is not
		// drawn.
		assertEquals("true true true false", whiteIn(image, 0, 76) + " " + whiteIn(image, 0, 94) + " " + whiteIn(image, 0, 112) + " " + whiteIn(image, 128, 112));
		run(server, "tp 0.5 64 8.5 180 0", "/clearframe", "render 1 banner.png");
		// An emptied frame is not drawn, so the pixel keeps the new image's transparent zero.
		assertEquals(0, ImageIO.read(new File("banner.png")).getRGB(64, 36));
		assertTrue(!config().contains("frame_index_0"));
	}

	private boolean whiteIn(BufferedImage image, int x, int y) {
		// A scansize of 128 returns the 128 by 12 strip row after row.
		return IntStream.of(image.getRGB(x, y, 128, 12, null, 0, 128)).anyMatch(rgb -> rgb == 0xFFFFFFFF);
	}

	@Test
	public void reloadRereadsTheEditedFile() throws Exception {
		Server server = new Server(true);
		run(server, SHOP);
		// A buy price of -1 disables buying once the file is read again.
		Files.write(CONFIG.toPath(), config().replace("totalBuyPrice: 10", "totalBuyPrice: -1").getBytes("UTF-8"));
		expect(run(server, "reloadbbshop", "click 1 0 right"), "[CONSOLE] §cSuccessfully reloaded", "This frame does not allow the purchase of items.");
	}

	@Test
	public void buyAndSell() throws Exception {
		Server server = new Server(true);
		run(server, SHOP);
		// Starting from 100, the diamonds cost 10 and the command 50, leaving 40.0. The 10 given
		// diamonds plus the 2 bought make 12 in slot 0.
		expect(run(server, "money 100", "click 1 0 right", "click 1 1 right", "inv", "money"), "purchased 2x Shiny Diamond for 10$.",
				"[Alex] [Server] hi Alex", "purchased 1x Free Fly for 50$.", "[DIAMOND x 12, null", "Balance: 40.0");
		// Selling takes back 2 diamonds, 12 down to 10, and pays 5, raising the balance from 40 to
		// 45.
		expect(run(server, "click 1 0 left", "inv", "money"), "§aSuccessfully sold 2x Shiny Diamond for 5$.", "[DIAMOND x 10, null", "Balance: 45.0");
	}

	@Test
	public void refusals() throws Exception {
		Server server = new Server(true);
		run(server, SHOP);
		// /setitem 64 -1 1 gives banner 2 a stack of 64 that cannot be bought and sells for 1. In
		// turn: the command frame refuses sales, banner 2 refuses purchases, a balance of 0 is
		// 10.0 short of 10, and 10 diamonds are fewer than 64.
		expect(run(server, "tp 2.5 64 8.5 180 0", "banner 2 shop 1 1 2 65 5", "/setitem 64 -1 1 red.png Stack", "click 1 1 left", "click 2 0 right",
				"click 1 0 right", "click 2 0 left"), "sale of items.", "purchase of items.", "you are 10.0$ short.", "not have enough of the item");
		// A new server loads the saved shop back. Empty hands cannot sell, stone in slot 0 is not
		// the diamond, and 2304 stones fill all 36 slots of 64, so buying finds no room.
		expect(run(new Server(true), SHOP[0], "click 1 0 left", "give stone 2304", "click 1 0 left", "money 10", "click 1 0 right"),
				"Please hold the item", "could not be sold at this frame.", "Your inventory is full");
	}

	@Test
	public void commandErrors() throws Exception {
		// expect only checks that each fragment appears somewhere in the output, not their order
		// or which line printed it.
		expect(run(new Server(true), "/setitem 1", "/setcommand 1", "/setitem 1 x 1 red.png N", "/setcommand 1 1 red.jpg N say", "setitem 1 1 1 red.png N",
				"/setitem 1 1 1 red.png N", "give diamond 1", "/setitem 1 1 1 red.png N", "frame 0 65 3", "/setcommand 1 1 red.png N say", "deop", "/clearframe",
				"/reloadbbshop", "op", "banner 1 shop 1 1 0 65 5", "tp 0.5 64 8.5 180 0", "/setitem 1 1 1 blank.png N"), "usage: /setitem", "usage: /setcommand",
				"underscore", "x was not a number.", "should end with .png.", "player command only.", "desired item", "not looking at", "not part of",
				"Insufficient", "Not allowed", "blank.png was not found.");
	}
}
