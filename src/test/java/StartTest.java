import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
    @Test
    public void midletShowsMainScreenAndRunsItsGameThread() throws Exception
    {
        Phone.start();
        assertEquals("MainScreen", Phone.screen.getClass().getName());
        Thread thread = (Thread) Phone.get("gameThread");
        assertTrue(thread.isAlive());
    }
}
