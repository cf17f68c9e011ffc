/*
 * Checks RetryPolicy's value behaviour by reflection. It covers DEFAULT's text form and that the
 * private ALTERNATE differs from DEFAULT. It also checks that an instance built separately from
 * DEFAULT's three values is a different object, yet equal with the same hash code.
 */
package app.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RetryPolicyTest {

	@Test
	public void defaultToStringEqualsAndHashCode() throws Exception {
		assertEquals("policy=0 initial_backoff=30 maximum_backoff=3600", RetryPolicy.DEFAULT.toString());
		Field alternate = RetryPolicy.class.getDeclaredField("ALTERNATE");
		alternate.setAccessible(true);
		assertNotEquals(RetryPolicy.DEFAULT, alternate.get(null));
		Constructor<RetryPolicy> make = RetryPolicy.class.getDeclaredConstructor(int.class, int.class, int.class);
		make.setAccessible(true);
		RetryPolicy same = make.newInstance(0, 30, 3600);
		assertNotSame(RetryPolicy.DEFAULT, same);
		assertEquals(RetryPolicy.DEFAULT, same);
		assertEquals(RetryPolicy.DEFAULT.hashCode(), same.hashCode());
		// A String with exactly the text toString gives is still not equal, so equals looks at the
		// type as well as the values.
		assertNotEquals(RetryPolicy.DEFAULT, "policy=0 initial_backoff=30 maximum_backoff=3600");
	}
}
