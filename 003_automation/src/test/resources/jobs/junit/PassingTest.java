/*
 * JUnit job fixture in which both of its tests pass.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PassingTest {
    @Test
    public void adds() {
        assertEquals(4, 2 + 2);
    }

    @Test
    public void concatenates() {
        assertEquals("ab", "a" + "b");
    }
}
