/*
 * Reads display fields from a GData YouTube VideoEntry for list rows and playback. Most getters
 * return an empty string when the entry, or the object a value is read from, is null, so callers
 * can pass the results straight to setText. getMediaURL and getVideoSize both build on getVideoID.
 */
package com.galnetra.business;

import android.net.Uri;

import com.galnetra.activity.YouTubeUtility;
import com.google.gdata.data.media.mediarss.MediaCategory;
import com.google.gdata.data.media.mediarss.MediaThumbnail;
import com.google.gdata.data.youtube.VideoEntry;
import com.google.gdata.data.youtube.YouTubeMediaGroup;
import com.galnetra.tools.PrintUtils;

import java.net.HttpURLConnection;
import java.net.URL;

public class VideoEntryUtil {

	// 优先取 mqdefault 缩略图，没有则取 /default
	public static String getThumbnailURL(VideoEntry videoEntry) {
		if (videoEntry == null) {
			return "";
		}
		String thumbnailURL = "";
		String middleThumbnailURL = "";
		YouTubeMediaGroup mediaGroup = videoEntry.getMediaGroup();
		if (mediaGroup != null) {
			// The loop stops at the first mqdefault match; a /default match is kept, but a later
			// one overwrites it. For example, [a/default.jpg, a/mqdefault.jpg] gives the mqdefault
			// address. [a/default.jpg] alone falls back to that address, and no match gives an
			// empty string.
			for (MediaThumbnail mediaThumbnail : mediaGroup.getThumbnails()) {
				if (mediaThumbnail.getUrl().trim().contains("mqdefault")) {
					middleThumbnailURL = mediaThumbnail.getUrl().trim();
					break;
				} else if (mediaThumbnail.getUrl().trim().contains("/default")) {
					thumbnailURL = mediaThumbnail.getUrl().trim();
				}
			}
		}
		if (middleThumbnailURL.equals("")) {
			middleThumbnailURL = thumbnailURL;
		}
		return middleThumbnailURL;
	}
	
	public static String getTitle(VideoEntry videoEntry) {
		if (videoEntry == null || videoEntry.getTitle() == null) {
			return "";
		} else {
			return videoEntry.getTitle().getPlainText();
		}
	}

	public static String getDuration(VideoEntry videoEntry) {
		if (videoEntry == null) {
			return "";
		}
		YouTubeMediaGroup mediaGroup = videoEntry.getMediaGroup();
		if (mediaGroup == null) {
			return "";
		}
		return String.valueOf(mediaGroup.getDuration());
	}

	public static String getPublished(VideoEntry videoEntry) {
		if (videoEntry == null || videoEntry.getPublished() == null) {
			return "";
		} else {
			// setDateOnly changes the entry's own published value, so later reads of it also leave
			// out the time of day.
			videoEntry.getPublished().setDateOnly(true);
			return videoEntry.getPublished().toUiString();
		}
	}

	public static String getViewCount(VideoEntry videoEntry) {
		if (videoEntry == null || videoEntry.getStatistics() == null) {
			return "";
		} else {
			return String.valueOf(videoEntry.getStatistics().getViewCount());
		}
	}

	public static String getRating(VideoEntry videoEntry) {
		if (videoEntry == null || videoEntry.getRating() == null) {
			return "";
		} else {
			return String.valueOf(videoEntry.getRating().getAverage());
		}
	}

	public static String getVideoID(VideoEntry videoEntry) {
		if (videoEntry == null) {
			return "";
		}
		YouTubeMediaGroup mediaGroup = videoEntry.getMediaGroup();
		if (mediaGroup == null) {
			return "";
		} else {
			PrintUtils.print(mediaGroup.getVideoId());
			return mediaGroup.getVideoId();
		}
	}

	public static String getDescription(VideoEntry videoEntry) {
		if (videoEntry == null) {
			return "";
		}
		YouTubeMediaGroup mediaGroup = videoEntry.getMediaGroup();
		if (mediaGroup == null || mediaGroup.getDescription() == null) {
			return "";
		} else {
			return mediaGroup.getDescription().getPlainTextContent();
		}
	}

	public static String getCategory(VideoEntry videoEntry) {
		if (videoEntry == null) {
			return "";
		}
		YouTubeMediaGroup mediaGroup = videoEntry.getMediaGroup();
		if (mediaGroup == null) {
			return "";
		} else {
			String category = "";
			// Each label is followed by a space, so Music and Comedy give "Music Comedy ". No
			// categories give an empty string.
			for (MediaCategory mediaCategory : mediaGroup.getCategories()) {
				category += mediaCategory.getLabel() + " ";
			}
			return category;
		}
	}

	public static String getMediaURL(VideoEntry videoEntry) {
		String videoId = getVideoID(videoEntry);
		if (videoId == null || videoId.equals(""))
			return "";
		else
			return "youtube://" + videoId;
	}
	
	public static int getVideoSize(VideoEntry videoEntry) throws Exception{ 
        // Connects to the address YouTubeUtility builds for this id, with a five-second connect
        // timeout. Returns the Content-Length header, which is -1 when the server sends none. It
        // blocks on the network, so it has to run off the UI thread.
        URL u = new URL(Uri.decode(YouTubeUtility.calculateYouTubeUrl("18", true, getVideoID(videoEntry)))); 
        HttpURLConnection conn = (HttpURLConnection) u.openConnection(); 
        conn.setConnectTimeout(5 * 1000); 
        conn.setRequestMethod("GET"); 
        return conn.getContentLength(); 
    } 
	
	public static String getWebPlayURL(VideoEntry videoEntry) {
		if (videoEntry == null) {
			return "";
		}
		YouTubeMediaGroup mediaGroup = videoEntry.getMediaGroup();
		if (mediaGroup == null || mediaGroup.getPlayer() == null) {
			return "";
		} else {
			return mediaGroup.getPlayer().getUrl();
		}
	}

}
