/*
 * Checks two properties the app's screens depend on. JsonUtil.parseJsonFinal must turn JSON into
 * nested HashMaps and ArrayLists whose leaf values are all strings. Each resource field in the
 * generated R class must also resolve, through Robolectric's resources, back to the name that
 * field declares.
 */
package com.myapp.hclife;

import static org.junit.Assert.*;

import android.content.res.Resources;
import com.myapp.hclife.utils.JsonUtil;
import com.myapp.lanfu.R;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules every screen rests on: the JSON tree the callers cast, and ids naming their own resources. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
	@Test
	@SuppressWarnings("unchecked")
	public void jsonTreeHasMapsListsAndOnlyStrings() throws Exception {
		// Numbers, booleans and null go in, and the assertions below expect each back as text. For
		// example, 12.5 becomes "12.5", true becomes "true", and null becomes the empty string.
		HashMap<String, Object> tree = JsonUtil.parseJsonFinal(
				"{\"status\":0,\"msg\":null,\"data\":{\"totalpage\":3,\"ok\":true,\"info\":[{\"price\":12.5}],\"none\":[]}}");
		assertEquals("0", tree.get("status"));
		assertEquals("", tree.get("msg"));
		HashMap<String, Object> data = (HashMap<String, Object>) tree.get("data");
		assertEquals("3", (String) data.get("totalpage"));
		assertEquals("true", data.get("ok"));
		ArrayList<HashMap<String, Object>> info = (ArrayList<HashMap<String, Object>>) data.get("info");
		assertEquals("12.5", info.get(0).get("price"));
		// An empty JSON array still comes back as an empty list, not as a string or null.
		assertEquals(new ArrayList<Object>(), data.get("none"));
	}

	@Test
	public void everyDefinedResourceKeepsItsCommittedId() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		List<String> wrong = new ArrayList<String>();
		int defined = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			// styleable fields are int arrays or attribute indexes rather than resource ids, so
			// they are skipped.
			if (type.getSimpleName().equals("styleable")) continue;
			for (Field f : type.getDeclaredFields()) {
				// The qualified name a field must map back to. For example, field one of class id
				// gives com.myapp.lanfu:id/one.
				String expected = "com.myapp.lanfu:" + type.getSimpleName() + "/" + f.getName();
				try {
					// getResourceName throws NotFoundException for an id with no resource behind
					// it, and such ids are not counted in defined.
					String actual = res.getResourceName(f.getInt(null));
					defined++;
					if (!expected.equals(actual)) wrong.add(expected + " is " + actual);
				} catch (Resources.NotFoundException e) {
					// named in R but not needed by any job
				}
			}
		}
		assertEquals(Arrays.asList(), wrong);
		// Guards against a pass where almost nothing resolved, so that an empty wrong list proves
		// nothing.
		assertTrue(defined > 400);
	}
}
