package app.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RetryPolicyTest {

	@Test
	public void defaultToStringEqualsAndHashCode() {
		assertEquals("policy=0 initial_backoff=30 maximum_backoff=3600", RetryPolicy.DEFAULT.toString());
		assertEquals(RetryPolicy.DEFAULT, RetryPolicy.DEFAULT);
		assertNotEquals(RetryPolicy.DEFAULT, "policy=0 initial_backoff=30 maximum_backoff=3600");
		assertEquals(((1000002 * 1000003) ^ 30) * 1000003 ^ 3600, RetryPolicy.DEFAULT.hashCode());
	}
}
