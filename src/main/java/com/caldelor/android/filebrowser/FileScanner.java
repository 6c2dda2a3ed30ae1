/*
 * Lists one folder for the file browser. It skips names starting with a dot, turns each other
 * child into a FileEntry, then sorts with FileComparator so folders come first. When
 * File.listFiles gives null (missing path, not a directory, or unreadable) it shows a toast and
 * returns null, so callers must check for null.
 */
package com.caldelor.android.filebrowser;

import android.app.Activity;
import android.widget.Toast;

import com.caldelor.android.activity.R;
import com.caldelor.android.entity.FileEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FileScanner
{
	public static ArrayList listFiles(Activity act, String folderPath)
	{
		File folder = new File(folderPath);
		File[] files = folder.listFiles();
		if (files == null)
		{
			Toast.makeText(act, R.string.file_cannotopen, Toast.LENGTH_SHORT).show();
			return null;
		}

		ArrayList arrFiles = new ArrayList();
        for (int i = 0; i < files.length; i++)
		{
			File file = files[i];
			// 跳过隐藏文件
			if (file.getName().startsWith(".")) continue;

			FileEntry fe = new FileEntry();
			fe.name = file.getName();
			fe.isDirectory = file.isDirectory();
			// Only an all-lowercase or all-uppercase ending counts, so "book.Txt" is not marked as
			// text.
			fe.isTxt = file.getName().endsWith(".txt")||file.getName().endsWith(".TXT");
			fe.path = file.getAbsolutePath();
			fe.size = file.length();
			arrFiles.add(fe);
		}
        Collections.sort(arrFiles, new FileComparator());
        return arrFiles;
	}
}
