/*
 * Scans external storage for video files with supported extensions and builds one map per file
 * with its name, absolute path, readable size and placeholder play times. initVideoMsg is the
 * entry point: init walks the directory tree into fileList, then the names are sorted with a
 * Chinese collator into sortedList and copied into list, which getList and getMap expose. The
 * three lists are fields that persist across calls and only fileList is cleared afterwards, so a
 * second initVideoMsg appends to the earlier results.
 */
package com.galnetra.business;

import android.content.Context;
import android.os.Environment;

import com.galnetra.player.R;

import java.io.File;
import java.io.FileFilter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 
 * @Description 获取SDCARD上的SUPPORTFORMAT类型文件的路径 大小 名称
 */
public class InitDataFromSdc {

	/**
	 * @Description Seprator when init sdcard file name
	 */
	public class Seprator {
		public final static String SEPREATOR = "Y&654&Y";
	}

	/**
	 * @Description SupportFiles format
	 */
	public static class SupportFile {
		public final static String[] ENDS = { ".3gp", ".mp4", ".avi", ".mpeg", ".mpg", ".3dv", ".rmvb", ".rm", ".wmv",
				".mkv", ".ts" , ".mov", ".flv" };
	}
	/**
	 * Appended to each name together with the name's length for sorting, and cut off again at its
	 * last occurrence before names reach list.
	 */
	private final String slip = "Y&654&Y";
	private List<Map<String, String>> list; // video information list
	private List<Map<String, String>> fileList; // video information list(name format:
												// nameY&654&Ylength)
	private List<Map<String, String>> sortedList; // video information list sorted
													// by name(name format:
												// nameY&654&Ylength)

	private Context context;

	public InitDataFromSdc(Context context) {
		this.context = context;
		list = new ArrayList<Map<String, String>>();
		fileList =new ArrayList<Map<String, String>>();
		sortedList =new ArrayList<Map<String, String>>();
	}

	public List<Map<String, String>> getList() {
		return list;
	}

	public Map<String, String> getMap(int i) {
		return list.get(i);
	}
	/**
	 * Returns the path unchanged when external storage is mounted, otherwise the marker NOSDCARD,
	 * which init treats as a signal to stop.
	 */
	private String getSDPath(String path) {
		String sdstatus = Environment.getExternalStorageState();
		if (!sdstatus.equals(android.os.Environment.MEDIA_MOUNTED)) // 判断sd卡是否存在
			return "NOSDCARD";
		return path;
	}

	private synchronized  void init(String path, String isScanSub){
		init(path, isScanSub,0);
	}
	private synchronized  void init(String path, String isScanSub, int depth) {
		// Depth starts at 0 on the first call, so the walk covers the start folder and five levels
		// of subfolders below it.
		if (depth > 5) return;  //just scan 5 depth
		path = getSDPath(path);
		if ("NOSDCARD".equals(path))
			return;
		try {
			File dir = new File(path);

			if (dir.isDirectory()) {
				
				
				// MediaFileFilter already drops unsupported files and folders named tencent;
				// subfolders are entered only when isScanSub is the string true.
				File[] filelist = dir.listFiles(new MediaFileFilter());
				if (filelist != null) {
					int length = filelist.length;
					String name = "";
					long size = 0;
					String filesize = "";
					for (int i = 0; i < length; i++) {
						if (filelist[i].isFile() && fileFilter(filelist[i].getName())) {
							// A name like a.mp4 becomes a.mp4Y&654&Y5.
							name = filelist[i].getName()+slip+filelist[i].getName().length();
							path = filelist[i].getAbsolutePath();
							size = filelist[i].length();
							filesize = getFileSize(size, context);
							// 录入数据
							Map<String, String> map = new HashMap<String, String>();
							map.put("name", name);
							map.put("path", path);
							map.put("size", filesize);
							map.put("timenow", "00:00:00");
							map.put("timeall", "--:--:--");
							fileList.add(map);
	
						} else if (filelist[i].isDirectory() && "true".equals(isScanSub)) {
							InitDataFromSdc.this.init(filelist[i].getPath(), isScanSub, depth + 1);
						}
						
					}
					
				}
			}
		}catch(Exception e){
			
		}
	}

	/**
	 * Picks the largest unit below the size and divides by it: 1536 gives 1.5 and so 1.5KB, and
	 * 1048576 gives 1.0MB. Sizes of 1024^4 or more keep 0KB. A size of -1 first becomes -1B and is
	 * then replaced by the bigfile string.
	 */
	public static String getFileSize(long size, Context context) {
		String fileSize = "0KB";
		if (size < 1024) {
			fileSize = String.valueOf(size) + "B";
		} else if (size >= 1024 && size < Math.pow(1024, 2)) {
			fileSize = String.valueOf(size / Math.pow(1024, 1));
			fileSize = truncateToTwoDecimals(fileSize) + "KB";
		} else if (size >= Math.pow(1024, 2) && size < Math.pow(1024, 3)) {
			fileSize = String.valueOf(size / Math.pow(1024, 2));
			fileSize = truncateToTwoDecimals(fileSize) + "MB";
		} else if (size >= Math.pow(1024, 3) && size < Math.pow(1024, 4)) {
			fileSize = String.valueOf(size / Math.pow(1024, 3));
			fileSize = truncateToTwoDecimals(fileSize) + "GB";
		}
		if (size == -1) {
			fileSize = context.getString(R.string.bigfile);
		}
		return fileSize;
	}

	public void initVideoMsg(String strpath, String isScanSub) {
		if (strpath.equals("/")) {
			strpath = "/mnt";
		}
		
		init(strpath, isScanSub);
		
		String key = "name";
		// Distinct tagged names are sorted. Then, for each one, every fileList entry with that
		// name is copied in scan order, so same-named files from different folders stay next to
		// each other and none is dropped.
		List<String> namestmp = new ArrayList<String>();
		for(int i=0;i<fileList.size();i++)
		{
			String name = fileList.get(i).get(key);
			if(!namestmp.contains(name))
			{
				namestmp.add(name);
			}	
			
		}
		
		Comparator cmp = Collator.getInstance(Locale.CHINA);
		Collections.sort(namestmp,cmp);
 		for(int i=0;i<namestmp.size();i++)
		{
			for(int j=0;j<fileList.size();j++)
			{
				if(namestmp.get(i).equals(fileList.get(j).get("name")))
				{
					sortedList.add(fileList.get(j));
				}
			}
		}

		fileList.clear();
		for(int i=0;i<sortedList.size();i++)
		{
			Map<String, String> map = new HashMap<String, String>();
			String name = sortedList.get(i).get("name").substring(0,sortedList.get(i).get("name").lastIndexOf(slip));
			map.put("name", name);
			map.put("path", sortedList.get(i).get("path"));
			map.put("size", sortedList.get(i).get("size"));
			map.put("timenow", "00:00:00");
			map.put("timeall", "--:--:--");
			list.add(map);			
		}
		fileList.clear();
		
		
	}

	// 用于格式化大小
	private static String truncateToTwoDecimals(String str) {
		String str2 = "";
		if (str.contains(".")) {
			String s1 = str.substring(0, str.indexOf("."));
			String s2 = str.substring(str.indexOf(".") + 1);
			if (s2.length() > 2) {
				s2 = s2.substring(0, 2);
			}
			str2 = s1 + "." + s2;

		}
		return str2;
	}

	// 用于过滤文件夹,只录入缓存支持的格式
	private boolean fileFilter(String name) {
		if (name.contains(".")) {
			String ends = name.substring(name.lastIndexOf("."), name.length());
			for (int i = 0; i < SupportFile.ENDS.length; i++) {
				if (ends.equalsIgnoreCase(SupportFile.ENDS[i])) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Accepts folders except those named tencent in any case, and files that pass fileFilter; init
	 * still checks each file again.
	 */
	private  class MediaFileFilter implements FileFilter{
		@Override
		public boolean accept(File f) {
			return (f.isDirectory() && ! f.getName().equalsIgnoreCase("tencent"))
					|| (f.isFile() && InitDataFromSdc.this.fileFilter(f.getName()));
		}
		
	}
}
