/*
 * Orders file browser entries with directories ahead of files, and by name within each group.
 */
package com.caldelor.android.filebrowser;

import com.caldelor.android.entity.FileEntry;

import java.util.Comparator;

public class FileComparator implements Comparator
{
	@Override
	public int compare(Object p1, Object p2)
	{
		return compareEntries((FileEntry)p1, (FileEntry)p2);
	}

	// 目录排在文件前面，其余按名称排序
	public int compareEntries(FileEntry a, FileEntry b)
	{
		if (a.isDirectory && !b.isDirectory) return -1000;
		if (!a.isDirectory && b.isDirectory) return 1000;
		// String.compareTo compares char codes, so "Zoo" sorts before "apple"; only the sign of
		// the ±1000 results matters.
		return a.name.compareTo(b.name);
	}
}
