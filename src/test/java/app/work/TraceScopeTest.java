/*
 * Checks that TraceScope opens a trace section named with at most 127 characters of its argument.
 * It also checks that leaving the try-with-resources block ends that section.
 */
package app.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrace;

// SDK 35 and the flag's default (true): the branch that traces nothing is not reachable here.
@RunWith(RobolectricTestRunner.class)
public class TraceScopeTest {

	@Test
	public void beginsASectionUnderTheNameCutTo127AndCloseEndsIt() {
		char[] name = new char[200];
		Arrays.fill(name, 'a');
		// The name is 200 characters long, so the expected section name is its first 127.
		String cut = new String(name, 0, 127);
		try (TraceScope scope = new TraceScope(new String(name))) {
			assertEquals(cut, ShadowTrace.getCurrentSections().peekLast());
		}
		assertTrue(ShadowTrace.getCurrentSections().isEmpty());
		// After close, the section is found among the previous sections with the cut name
		// unchanged.
		assertEquals(cut, ShadowTrace.getPreviousSections().peek());
	}
}
