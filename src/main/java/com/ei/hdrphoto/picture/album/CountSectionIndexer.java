/*
 * Maps list positions to named sections for a fast-scroll index, using one item count per section.
 * The constructor builds a table of section start positions, and the two lookup methods read that
 * table in opposite directions.
 */
package com.ei.hdrphoto.picture.album;

import android.widget.SectionIndexer;

import java.util.Arrays;

public final class CountSectionIndexer implements SectionIndexer{
	private final String sections[];
    private final int positions[];
    private final int totalCount;
    
    public CountSectionIndexer(String[] sections, int[] countsPerSection)
    {
        System.out.println("sections == " + Arrays.toString(sections));
        System.out.println("counts == " + Arrays.toString(countsPerSection));
        if(sections == null || countsPerSection == null)
            throw new NullPointerException();
        if(sections.length != countsPerSection.length)
            throw new IllegalArgumentException("The sections and counts arrays must have the same length");
        // The caller's array is kept, not copied, so the trimming below also changes the caller's
        // entries. Null labels become empty strings.
        this.sections = sections;
        positions = new int[countsPerSection.length];
        int position = 0;
        for(int i = 0; i < countsPerSection.length; i++)
        {
            if(this.sections[i] == null)
                this.sections[i] = "";
            else
                this.sections[i] = this.sections[i].trim();
            // Each section starts where the earlier ones end: counts {3, 2, 5} give positions {0,
            // 3, 5} and a total of 10.
            positions[i] = position;
            position += countsPerSection[i];
        }

        totalCount = position;
    }

    @Override
	public Object[] getSections()
    {
        return sections;
    }

    @Override
	public int getPositionForSection(int section)
    {
        if(section < 0 || section >= sections.length)
            return -1;
        else
            return positions[section];
    }

    @Override
	public int getSectionForPosition(int position)
    {
        if(position < 0 || position > totalCount)
            return -1;
        // On a miss, binarySearch returns minus the insertion point minus one, so -index - 2 is
        // the section that holds the position. Position 4 in {0, 3, 5} gives -3, which becomes
        // section 1.
        int index = Arrays.binarySearch(positions, position);
        return index < 0 ? -index - 2 : index;
    }

}
