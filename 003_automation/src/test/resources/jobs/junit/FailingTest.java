/*
 * JUnit job fixture with one passing test and one failing, since 7 / 2 is 3.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FailingTest {
    @Test
    public void subtracts() {
        assertEquals(0, 2 - 2);
    }

    @Test
    public void dividesWrongly() {
        assertEquals(4, 7 / 2);
    }
}
