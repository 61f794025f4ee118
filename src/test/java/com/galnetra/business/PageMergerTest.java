package com.galnetra.business;

import static org.junit.Assert.*;

import com.galnetra.AppHost;
import com.galnetra.activity.Main;
import com.galnetra.stub.StubServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class PageMergerTest {

	/** Main's net gallery (first category, "video") over more than one page of the stand-in's list. */
	@Test
	public void secondPageOfTheNetGalleryHoldsTheRightItems() throws Exception {
		StubServer server = StubServer.start();
		try {
			List<JSONObject> videos = new ArrayList<JSONObject>();
			JSONArray all = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/data/items.json")), "UTF-8"));
			for (int i = 0; i < all.length(); i++)
				if ("video".equals(all.getJSONObject(i).getString("mark")))
					videos.add(all.getJSONObject(i));

			Main main = AppHost.launch("net");
			PageHandler page = ((PageHandler[]) ReflectionHelpers.getField(main, "mJsonpage"))[0];
			assertTrue(AppHost.until(() -> page.isURLSet()));
			assertEquals(videos.size(), page.getItemCount());
			// The gallery shows the first page, which starts loading the next one.
			assertEquals(videos.get(0).getString("name"), page.getItemData(0, "name"));
			int size = ReflectionHelpers.getField(page, "mPageSize"), last = videos.size() - 1;
			assertTrue(size < last);
			assertTrue(AppHost.until(() -> !"".equals(page.getItemData(last, "id"))));
			for (int i = size; i <= last; i++) {
				assertEquals(videos.get(i).getString("id"), page.getItem(i).get("id"));
				assertEquals(videos.get(i).getString("name"), page.getItemData(i, "name"));
			}
			// PhbAdapter and netView take "" for a key an item lacks and for an index past the end.
			assertEquals("", page.getItemData(last, "nokey"));
			assertEquals("", page.getItemData(last + 1, "id"));
			assertNull(page.getItem(-1));
		} finally {
			server.stop();
		}
	}
}
