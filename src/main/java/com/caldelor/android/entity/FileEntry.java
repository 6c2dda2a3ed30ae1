/*
 * Describes one entry in the file browser listing and picks its icon.
 */
package com.caldelor.android.entity;

import com.caldelor.android.activity.R;

public class FileEntry
{
    public String name;
    public boolean isDirectory = false;
    public boolean isTxt = false;
    public String path;
    public Long size;
    public int lastPage=0;
    public int pageCount = 0;

    /**
     * Tests isDirectory first, so a folder named like "x.txt" still gets the folder icon.
     */
    public int getIconResId()
    {
        if (isDirectory) return R.drawable.ic_carton_folder;
        if (isTxt) return R.drawable.ic_cover_txt;
        return R.drawable.icon;
    }
}
