/*
 * Reads every public field of each nested class of R by reflection and asks the built Resources
 * for the name behind its id, which must be package:type/field.
 */
package jp.dorrevex.casual.bamboohunting;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resources aapt built give every shipped R.java field its own number. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void everyShippedIdNamesItsResource() throws IllegalAccessException {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int checked = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			for (Field field : type.getFields()) {
				String name = res.getResourceName(field.getInt(null));
				assertEquals(R.class.getPackage().getName() + ":" + type.getSimpleName() + "/" + field.getName(), name);
				checked++;
			}
		}
		// The expected total, so a resource added or dropped fails even when every name matches.
		assertEquals(61 + 51 + 5 + 9 + 48, checked);
	}
}
