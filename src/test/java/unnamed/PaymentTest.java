/*
 * Exercises the game's SMS payment flow against the emulator's SMS connection, whose static paid
 * flag decides whether a send succeeds. Tests reach play through the Game helper, open a channel
 * with PaymentManager.startChannel, drive it with key presses, then assert on PaymentManager's
 * static arrays and GameCanvas.state. These arrays and flags are static and shared by every test,
 * so the @After hook clears paid and several tests put back what they change. State 24 is the open
 * payment screen and 4 is play.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.cldc.sms.Connection;

public class PaymentTest {
    @After
    public void unpaid() {
        // Cleared after every test so a test that paid cannot make the next test's SMS succeed.
        Connection.paid = false;
    }

    private static boolean flag(String name) {
        // Reads a PaymentManager field by its name through Game.field; the cast fails if that
        // field does not hold a Boolean.
        return (Boolean) Game.field(PaymentManager.class, name);
    }

    // Opens channel b from play, sends its SMS and waits for the answer
    private static void send(int b) {
        Game.toPlay();
        Game.run(() -> PaymentManager.startChannel((byte) b, false));
        // The left soft key below only sends while this payment screen (state 24) is up.
        assertEquals(24, GameCanvas.state);
        Game.paint();
        Game.press(Game.LEFT_SOFT);
        // A paid send ends with resultShown and an unpaid one with messageShown, as the tests
        // below assert, so either one ends the wait.
        Game.waitFor(() -> !flag("loading") && (flag("resultShown") || flag("messageShown")));
        Game.paint();
    }

    @Test
    public void startUpReadsTheChannelsTextsAndResultsAndAsksTheProvider() {
        Game.start();
        // Six channels are read; the results table gives channel 2 a value of 4000 and channel 1 a
        // value of 500, the same gold the paid test expects those channels to grant.
        assertEquals(6, PaymentManager.channelNumbers.length);
        assertEquals("0001", PaymentManager.decodedNumbers[1]);
        assertEquals(new ChannelInfo().getChannelNumber(), PaymentManager.channelNumbers[0]);
        assertEquals(new ChannelInfo().getSpName(), PaymentManager.services[0]);
        assertEquals(4000, PaymentManager.results[2][0][1]);
        assertEquals(500, PaymentManager.results[1][1][1]);
        assertNull(PaymentManager.recommends[4]);
        // The first three recommend texts are copied out to the info text, the help screen and the
        // hotline.
        assertEquals(PaymentManager.recommends[0], GameCanvas.infoTexts[2]);
        assertEquals(PaymentManager.recommends[2], HelpScreen.serviceText);
        assertEquals(PaymentManager.recommends[1], PaymentManager.hotline);
    }

    @Test
    public void aChannelsTextGetsItsNumbersFilledIn() {
        Game.toPlay();
        Game.run(() -> PaymentManager.startChannel((byte) 3, false));
        assertEquals("Mở khóa các màn chơi: gửi 1 tin nhắn, giá 5 nghìn đồng.", PaymentManager.texts[3]);
        // One message at 5000 fills the channel 3 text, which shows the price in thousands.
        assertArrayEquals(new int[] {1, 5000}, PaymentManager.indexPairs[3]);
        assertEquals(5000, PaymentManager.prices[0]);
        Game.press(Game.RIGHT_SOFT);
        assertEquals(4, GameCanvas.state);
    }

    @Test
    public void aPaidFeatureIsRefusedInAnEmulatorAndOpensThePaymentBehindTheCheck() {
        Game.toPlay();
        // With the emulator check on, the feature is refused and play is left unchanged.
        assertFalse(PaymentManager.canProceed((byte) 2));
        assertEquals(4, GameCanvas.state);
        GameCanvas.emulatorCheck = false;
        try {
            // The three cases: neither sent nor valid proceeds, valid and completed proceeds, and
            // valid but not completed is refused and leaves the payment screen open.
            Game.run(() -> {
                PaymentManager.smsSent[2] = false;
                PaymentManager.valid[2] = false;
                assertTrue(PaymentManager.canProceed((byte) 2));
                PaymentManager.valid[2] = true;
                PaymentManager.completed[2] = true;
                assertTrue(PaymentManager.canProceed((byte) 2));
                PaymentManager.completed[2] = false;
                assertFalse(PaymentManager.canProceed((byte) 2));
            });
            assertEquals(24, GameCanvas.state);
        } finally {
            // Restored in finally so a failed assertion cannot leave the check off for later
            // tests.
            GameCanvas.emulatorCheck = true;
        }
        Game.press(Game.RIGHT_SOFT);
        assertEquals(4, GameCanvas.state);
    }

    @Test
    public void unpaidTheSmsFailsAndBackLeaves() {
        send(5);
        assertTrue(flag("messageShown"));
        // An unpaid send records no progress for the channel.
        assertEquals(0, PaymentManager.getProgress()[5]);
        // The failure text is taller than its box, so it scrolls in steps of 10: DOWN gives -10
        // and UP returns to 0.
        assertTrue(PaymentManager.scrollRange > 0);
        Game.press(Game.DOWN);
        assertEquals(-10, PaymentManager.scrollOffset);
        Game.press(Game.UP);
        assertEquals(0, PaymentManager.scrollOffset);
        Game.press(Game.LEFT_SOFT);
        assertFalse(flag("messageShown"));
        Game.press(Game.RIGHT_SOFT);
        assertEquals(4, GameCanvas.state);
    }

    @Test
    public void backGoesWhereEachChannelSays() {
        // The state that the right soft key leads to for each channel: channel 0 goes to the start
        // screen, channel 1 to state 23, where FIRE then reaches the start screen, and the rest go
        // back to play.
        int[] states = {2, 23, 4, 4, 4, 4};
        for (int b = 0; b < 6; b++) {
            int channel = b;
            Game.toPlay();
            Game.run(() -> {
                // Each channel starts unsent, so every pass opens the same payment screen.
                PaymentManager.smsSent[channel] = false;
                PaymentManager.startChannel((byte) channel, false);
            });
            Game.press(Game.RIGHT_SOFT);
            assertEquals(states[b], GameCanvas.state);
            if (b == 1) {
                Game.paint();
                Game.press(Game.FIRE);
                assertEquals(2, GameCanvas.state);
            }
        }
    }

    @Test
    public void paidEachChannelGrantsItsReward() {
        Connection.paid = true;
        Player player = GameCanvas.player;
        for (int b = 0; b < 6; b++) {
            int gold = player.gold;
            int pieces = Inventory2.items.size();
            // Health is lowered first so that channel 1's refill can be seen.
            Game.run(() -> player.healthValues[0] = 1);
            send(b);
            assertTrue(flag("resultShown"));
            // Progress holds the channel's amount until the result is acknowledged; afterwards it
            // is 0 and the reward has been applied.
            assertEquals(PaymentManager.amounts[b], PaymentManager.getProgress()[b]);
            assertTrue(Connection.sent.lastElement().startsWith("sms://" + PaymentManager.currentOrder.number + " "));
            Game.press(Game.LEFT_SOFT);
            assertEquals(0, PaymentManager.getProgress()[b]);
            assertEquals(4, GameCanvas.state);
            switch (b) {
                case 1:
                    assertEquals(player.healthValues[1], player.healthValues[0]);
                    assertEquals(80, player.reviveTime);
                    assertEquals(gold + 500, player.gold);
                    break;
                case 2:
                    assertEquals(gold + 4000, player.gold);
                    break;
                case 3:
                    assertTrue(LevelData.unlocked[7]);
                    assertTrue(PaymentManager.doneFlags[GameCanvas.levelIndex]);
                    break;
                case 4:
                    assertTrue(PaymentManager.unlocked);
                    break;
                case 5:
                    assertEquals(pieces + 2, Inventory2.items.size());
                    assertEquals(32, ((Item) Inventory2.items.lastElement()).type);
                    break;
                // Only channel 0 reaches this branch, and it grants no gold.
                default:
                    assertEquals(gold, player.gold);
            }
        }
    }

    @Test
    public void progressAndCountsSurviveARestart() throws Exception {
        Connection.paid = true;
        send(2);
        int count = PaymentManager.getRetries()[2];
        assertTrue(count > 0);
        Game.run(() -> {
            PaymentManager.completed[5] = true;
            PaymentManager.saveState();
        });
        // The first restart loads what saveState wrote; the in-memory values are then cleared and
        // a second restart shows them coming back from storage.
        Game.restart();
        PaymentManager.getProgress()[2] = 0;
        PaymentManager.getRetries()[2] = 0;
        PaymentManager.completed[5] = false;
        Game.restart();
        assertEquals(PaymentManager.amounts[2], PaymentManager.getProgress()[2]);
        assertEquals(count, PaymentManager.getRetries()[2]);
        assertTrue(PaymentManager.completed[5]);
        // Stored values are reset here so that later tests start unpaid.
        Game.run(() -> {
            PaymentManager.getProgress()[2] = 0;
            PaymentManager.completed[5] = false;
            PaymentManager.saveState();
        });
    }

    @Test
    public void aPlatformUrlIsOpenedOnceByTheGameLoop() {
        Game.start();
        Vector<String> asked = new Vector<String>();
        // Collects the text of each message the platform shows, which is how the URL being opened
        // is seen.
        Message.addListener((level, title, text, throwable) -> asked.add(text));
        PaymentManager.setPlatformUrl("http://localhost/");
        Game.waitFor(() -> !PaymentManager.pendingUrl && !asked.isEmpty());
        // The extra wait makes sure the game loop does not open the URL a second time.
        Game.sleep(300);
        assertEquals(1, asked.size());
        assertTrue(asked.get(0).endsWith("http://localhost/"));
        // Opening the URL deactivates the canvas, and showNotify makes it active again.
        assertFalse(GameCanvas.active);
        Game.start().showNotify();
        assertTrue(GameCanvas.active);
    }
}
