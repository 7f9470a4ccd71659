/*
 * Plays the runner until, while paused, at least two entries in enemies have type 1, then ends the
 * game thread so nothing moves or repaints. It puts in a Graphics that records the x of each
 * drawImage call using hotspot images 108 to 112, calls paintState once by reflection, and
 * compares those x values, in order, with positions computed from the same entries.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The runner (game 5) paints every item that waits along the path where the play code keeps it.
 * The game is paused with the items in place and its thread ended, then its scene is painted once.
 */
public class RunnerItemsTest
{
    /**
     * enemies holds five ints per entry, enemyCount of them; a first int of 1 marks a waiting
     * item.
     */
    private static int waitingItems() throws Exception
    {
        int count = 0;
        for (int index = 0; index < Phone.getInt("enemyCount") * 5; index += 5)
            if (Phone.ints("enemies")[index] == 1)
                count++;
        return count;
    }

    @Test
    public void everyWaitingItemIsDrawnAtItsPlace() throws Exception
    {
        Phone.start();
        Phone.toMenu();
        Phone.ints("userData")[42] = 0x3ff;
        Phone.startGame(5, 0);
        long end = System.currentTimeMillis() + 60000;
        while (Phone.state() == 0 && System.currentTimeMillis() < end)
        {
            Phone.press(Phone.FIRE);
            if (waitingItems() >= 2)
            {
                // Items can change between the check and the pause taking effect, so they are
                // counted again once paused; if fewer than two remain, play resumes.
                Phone.go(Phone.LEFT_SOFT, 11);
                if (waitingItems() >= 2)
                    break;
                Phone.go(Phone.FIRE, 0);
            }
            Thread.sleep(400);
        }
        assertEquals(11, Phone.state());
        // Ending the game thread keeps it from moving items or painting while the test paints.
        Phone.stop();

        final Object[] images = (Object[]) Phone.get("hotspotImages");
        final List<Integer> drawn = new ArrayList<Integer>();
        // Replaces the static graphics field, so paintState draws into this recorder; drawRegion
        // calls are dropped.
        Phone.field("graphics").set(null, new Graphics()
        {
            public void drawImage(Image image, int x, int y, int anchor)
            {
                for (int id = 108; id <= 112; id++)
                    if (image == images[id])
                        drawn.add(x);
            }

            public void drawRegion(Image image, int fromX, int fromY, int width, int height, int transform, int x, int y, int anchor)
            {
            }
        });
        Method paintState = Phone.screen.getClass().getDeclaredMethod("paintState");
        paintState.setAccessible(true);
        paintState.invoke(null);

        int[] items = Phone.ints("enemies");
        List<Integer> expected = new ArrayList<Integer>();
        for (int index = 0; index < Phone.getInt("enemyCount") * 5; index += 5)
            if (items[index] == 1)
                expected.add(Phone.getInt("centerX") + items[index + 1] * 10 / 27 - Phone.getInt("cameraOffset")
                        - Phone.ints("hotspotX")[108 + items[index + 3]]);
        assertTrue(expected.size() >= 2);
        // The lists must match in order, so items are drawn in the order they sit in enemies.
        assertEquals(expected, drawn);
    }
}
