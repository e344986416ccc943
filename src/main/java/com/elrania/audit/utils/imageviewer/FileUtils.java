/*
 * Recursive helpers over java.io.File for creating a folder, emptying or removing a tree, adding
 * up its bytes and printing a byte count with a unit.
 */
package com.elrania.audit.utils.imageviewer;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtils
{
	public static void verifyDirectory(String path)
	{
		File dir = new File(path);
		if (!dir.exists())
		{
			dir.mkdirs();
		}
	}

	/**
	 * 删除目录下的文件，deleteThisPath为true时连同目录本身
	 */
	public static void deleteFolderFile(String path, boolean deleteThisPath)
	{
		deleteFile(new File(path), deleteThisPath);
	}

	/**
	 * Depth first, because File.delete fails on a non-empty directory; with deleteThis false only
	 * the contents go.
	 */
	private static void deleteFile(File file, boolean deleteThis)
	{
		// listFiles gives null for a plain file or missing path, so recursion stops there.
		File[] children = file.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				deleteFile(child, true);
			}
		}
		if (deleteThis)
		{
			file.delete();
		}
	}

	public static long getFolderSize(File file)
	{
		File[] children = file.listFiles();
		if (children == null)
		{
			return file.isFile() ? file.length() : 0L;
		}
		long size = 0L;
		for (File child : children)
		{
			size += getFolderSize(child);
		}
		return size;
	}

	public static String getFileSize(long size)
	{
		DecimalFormat df = new DecimalFormat("0.00");
		// Units are tried small to large: 1023 gives "1023B", 1536 gives "1.50KB".
		if (size < 1024L)
		{
			return size + "B";
		}
		if (size < 1024L * 1024)
		{
			return df.format(size / 1024d) + "KB";
		}
		if (size < 1024L * 1024 * 1024)
		{
			return df.format(size / (1024d * 1024)) + "MB";
		}
		return df.format(size / (1024d * 1024 * 1024)) + "GB";
	}
}
