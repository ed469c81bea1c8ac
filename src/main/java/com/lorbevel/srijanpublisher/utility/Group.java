package com.lorbevel.srijanpublisher.utility;

import java.util.ArrayList;

/**
 * One group of an expandable list: its title and the names of its children. Lesson lists also
 * keep, per child, the video path and the video file name at the same index as the child name.
 */
public class Group {

    public String mName;
    public final ArrayList<String> children = new ArrayList<String>();
    public final ArrayList<String> videopath = new ArrayList<String>();
    public final ArrayList<String> videofilename = new ArrayList<String>();

    public Group(String name) {
        mName = name;
    }

    /**
     * True when a child with exactly this name (case-sensitive) is already in the group.
     */
    public boolean Contains(String childName) {
        return children.contains(childName);
    }

    public String getChildName(int position) {
        return children.get(position);
    }

    public int getChildrensize() {
        return children.size();
    }

    public String getVideofilename(int position) {
        return videofilename.get(position);
    }
}
