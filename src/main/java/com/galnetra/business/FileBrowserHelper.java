/*
 * Lists a directory's entries by name for the file browsers, sorted with a Chinese-locale
 * collator. getFileNamesByPath returns non-hidden folders first, then the files that pass
 * fileFilter. getFileformatByPath returns only files with a given extension. Both replace the
 * shared static list they return and reset videoPosition, which afterwards holds the folder count
 * or the matching-file count, so a later call changes what an earlier caller holds.
 */
package com.galnetra.business;

import com.galnetra.config.IDatas;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class FileBrowserHelper {
	/**
	 * In the folder listing this is also the index where file names begin, since folders come
	 * first.
	 */
	public static int videoPosition;
	private static ArrayList<String> filenames;
	private static ArrayList<String> filenamestmp;

	/**
	 * Folders, then the .srt files in strPath (the subtitle picker's listing).
	 */
	public static ArrayList<String> getFileNamesByPath(String strPath) {
		return getFileNamesByPath(strPath, false, ".srt");
	}

	/**
	 * @description 通过路径获取文件夹/文件列表
	 * @param strPath
	 * @param justfolder
	 * @param fmt
	 * @return
	 */
	public static ArrayList<String> getFileNamesByPath(String strPath,boolean justfolder,String fmt) {
		filenames = new ArrayList<String>();
		filenamestmp = new ArrayList<String>();
		// 某个路径下文件 文件夹列表
		videoPosition = 0;
		try {
			File f = new File(strPath);
			// listFiles gives null for a missing or unreadable path; the length access then
			// throws, the catch swallows it, and an empty list is returned.
			File[] files = f.listFiles();
			
			for(int i=0;i<files.length;i++){
				if (files[i].isDirectory()) {
					String fname = files[i].getName();
					if (!fname.startsWith(".")) {
						filenames.add(fname);
						videoPosition++;
					}
				}
			}
			Comparator cmp = Collator.getInstance(Locale.CHINA);
			Collections.sort(filenames, cmp);

			if(!justfolder)
			{
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile()) {
						if(fileFilter(files[i].getName(),fmt))
							filenamestmp.add(files[i].getName());
					}
				}	
	
				Comparator cmp2 = Collator.getInstance(Locale.CHINA);
				Collections.sort(filenamestmp, cmp2);
	
			}
			
			for(int i=0;i<filenamestmp.size();i++)
			{
				filenames.add(filenamestmp.get(i));
			}

		} catch (Exception e) {

		}

		return filenames;
	}
	
	/**
	 * 通过路径获取对应格式的文件列表
	 * @param strPath
	 * @param fmt
	 * @return
	 */
	public static ArrayList<String> getFileformatByPath(String strPath,String fmt) {
		filenames = new ArrayList<String>();
		filenamestmp = new ArrayList<String>();
		// 某个路径下文件 文件夹列表
		videoPosition = 0;
			File f = new File(strPath);
			File[] files = f.listFiles();
			if (files == null)
				return filenames;

			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					String fname = files[i].getName();
					// Takes the text after the last dot and compares it case-sensitively, without
					// the dot. A name with no dot is compared whole, so a file named mp4 matches
					// fmt mp4.
					String tmpfmt = fname.substring(fname.lastIndexOf(".") + 1, fname.length());
					if( tmpfmt.equals(fmt))
					{
						filenames.add(fname);
						videoPosition++;
					}
				}
			}
			
			Comparator cmp = Collator.getInstance(Locale.CHINA);
			Collections.sort(filenames, cmp);



		return filenames;
	}
	
	
	
	/**
	 * The name must contain a dot. With null fmt the extension is matched case-insensitively
	 * against IDatas.SupportFile.ENDS with a dot prefixed; otherwise it must equal fmt exactly,
	 * dot included, so a.SRT fails against .srt.
	 */
	private static boolean fileFilter(String name,String fmt)
	{
		boolean res = false;

		if(name.contains("."))
		{//文件名含有 "."
			String ends = name.substring(name.lastIndexOf("."),name.length());
			if( fmt == null)
			{//未指定的固定后缀
				for(int i=0;i<IDatas.SupportFile.ENDS.length;i++)
				{
					if(ends.equalsIgnoreCase("."+IDatas.SupportFile.ENDS[i]))
					{
						res = true;
						break;
					}
				}
			}
			if(ends.equals(fmt))res = true;//指定后缀
		}
		
		return res;
		
	}
	/**
	 * 判断文件是否存在
	 * @param path
	 * @return
	 */
	public static boolean Isfile(String path)
	{
		boolean result = false;
		File 	file = new File(path);
		result = file.isFile();
		return result;
	}
	/**
	 * 判断目录是否存在
	 * @param path
	 * @return
	 */
	public static boolean IsDirectory(String path)
	{
		boolean result = false;
		File dir 	 = new File(path);
		result = dir.isDirectory();
		return result ;
	}
	
}
