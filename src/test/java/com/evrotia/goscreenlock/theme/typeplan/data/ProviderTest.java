/*
 * Robolectric tests of `DatabaseContentProvider` and `PlanRecordStore`, run against the database
 * as the provider seeds it. The first test checks the seeded plan rows, the last-mark lookup and
 * the single random-background row. The second shows that each URI does only its own kind of work.
 * Inserts, updates and deletes sent to the plain query URIs have no effect, while the store and
 * the dedicated update URIs do change rows. A query on the insert URI returns null.
 */
package com.evrotia.goscreenlock.theme.typeplan.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
	/**
	 * Robolectric gives each test a fresh application, so both tests start from the seeded rows.
	 */
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	private final PlanRecordStore store = new PlanRecordStore(RuntimeEnvironment.getApplication());

	/**
	 * Marks in `_id` order, which is the order the rows were inserted.
	 */
	private List<String> marks() {
		List<String> marks = new ArrayList<>();
		try (Cursor cursor = resolver.query(DatabaseContentProvider.planInfoUri, null, null, null, "_id asc")) {
			while (cursor.moveToNext()) {
				marks.add(cursor.getString(cursor.getColumnIndexOrThrow("mark")));
			}
		}
		return marks;
	}

	private static ContentValues values(String key, Object value) {
		ContentValues values = new ContentValues();
		// Every value is stored as its string form, so `1` is put as "1".
		values.put(key, String.valueOf(value));
		return values;
	}

	@Test
	public void seededRowsAndTheLastMark() {
		// Five seeded `1000_n` plans followed by "0_noid"; `getLastMark` returns the mark of that
		// final row.
		assertEquals(List.of("1000_1", "1000_2", "1000_3", "1000_4", "1000_5", "0_noid"), marks());
		assertEquals("Blue plan", store.getDesc("1000_3"));
		assertEquals("0_noid", store.getLastMark());
		assertEquals(0, store.getQueryTime("1000_3"));
		try (Cursor random = resolver.query(DatabaseContentProvider.randomBgQueryUri, null, null, null, null)) {
			assertEquals(1, random.getCount());
			random.moveToFirst();
			assertEquals(0, random.getInt(random.getColumnIndexOrThrow("is_used_random_bg")));
		}

		// Deletes through the update URI with no selection, then inserts one record, whose mark
		// then becomes the last mark.
		resolver.delete(DatabaseContentProvider.planInfoUpdateUri, null, null);
		store.insertRecord("1900_2", "Hill", "", "#FFFFFF", 3, 42);
		assertEquals("1900_2", store.getLastMark());
	}

	@Test
	public void eachUriDoesOnlyItsOwnWork() {
		// An insert through the query URI returns that same URI and adds no row; the count stays
		// at 6.
		Uri unchanged = resolver.insert(DatabaseContentProvider.planInfoUri, values("mark", "5_5"));
		assertEquals(DatabaseContentProvider.planInfoUri, unchanged);
		assertEquals(6, marks().size());
		store.insertRecord("1900_2", "Hill", "http://127.0.0.1:9/1900_2.jpg", "#FFFFFF", 3, 42);
		assertEquals("1900_2", store.getLastMark());
		assertEquals(42, store.getQueryTime("1900_2"));
		assertEquals(true, store.hasMark("1900_2"));

		// An update through the query URI leaves the description unchanged; `updateRecord` does
		// change it.
		resolver.update(DatabaseContentProvider.planInfoUri, values("desc", "x"), "mark = ?", new String[] { "1900_2" });
		assertEquals("Hill", store.getDesc("1900_2"));
		store.updateRecord("1900_2", "Valley", "http://127.0.0.1:9/1900_2.jpg", "#000000", 4, 43);
		assertEquals("Valley", store.getDesc("1900_2"));
		assertEquals(4, store.getQueryDay("1900_2"));

		// A delete through the query URI reports 0 and leaves 7 rows; the same delete through the
		// update URI removes the row.
		assertEquals(0, resolver.delete(DatabaseContentProvider.planInfoUri, "mark = ?", new String[] { "1900_2" }));
		assertEquals(7, marks().size());
		assertEquals(1, resolver.delete(DatabaseContentProvider.planInfoUpdateUri, "mark = ?", new String[] { "1900_2" }));
		assertEquals(false, store.hasMark("1900_2"));

		// The random-background row follows the same rule: the write to `mark` through the query
		// URI is dropped, while `is_writed` set through the update URI is kept.
		resolver.update(DatabaseContentProvider.randomBgQueryUri, values("mark", "1000_2"), "_id=1", null);
		resolver.update(DatabaseContentProvider.randomBgUpdateUri, values("is_writed", 1), "_id=1", null);
		try (Cursor random = resolver.query(DatabaseContentProvider.randomBgQueryUri, null, null, null, null)) {
			random.moveToFirst();
			assertNull(random.getString(random.getColumnIndexOrThrow("mark")));
			assertEquals(1, random.getInt(random.getColumnIndexOrThrow("is_writed")));
		}
		// The insert URI answers no queries.
		assertNull(resolver.query(DatabaseContentProvider.planInfoInsertUri, null, null, null, null));
	}
}
