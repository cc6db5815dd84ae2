/*
 * Orders FileInfo entries by modification time, by name, or by size, as chosen in the constructor,
 * in ascending or descending order. In every mode directories come before files, in both
 * directions. A null entry or null file compares as equal to anything, which keeps a sort running
 * but leaves such entries unordered.
 */
package cn.solvodor.indroidsync.photo;

import android.content.Context;

import java.util.Comparator;
import java.util.Date;

/**
 * Compare two files/folders
 */
public class FileInfoComparator implements Comparator<FileInfo> {

    /**
     * Values accepted for the type argument; any other value makes compare return 0 for every
     * pair.
     */
    public static final int sortByModified = 0;
    public static final int sortByName = 1;
    public static final int sortBySize = 2;

    /**
     * Values for sortId; only ascending (1) sorts ascending, and every other value sorts
     * descending.
     */
    public static final int descending = 0;
    public static final int ascending = 1;

    /**
     * the sort type
     */
    private int sortType = sortByModified;
    /**
     * 1 is ascending;
     * anything else is descending
     */
    private int sortId = descending;

    /**
     * The context argument is not stored or used.
     */
    public FileInfoComparator(Context context, int type, int sortId){
        this.sortType = type;
        this.sortId = sortId;
    }

    @Override
    public int compare(FileInfo object1, FileInfo object2) {
        if (object1 == null || object2 == null) {
            return 0;
        }

        // Only the first character of the trimmed, lowercased name is compared, so "apple" and
        // "avocado" compare as equal. An empty name compares as equal to anything.
        if (sortByName == sortType) {
        	if(object1.getFile() == null || object2.getFile() == null){
        		return 0;
        	}
            String label1 = object1.getFile().getName().trim().toLowerCase();
            String label2 = object2.getFile().getName().trim().toLowerCase();

            if (label1.length() == 0) {
                return 0;
            }
            if (label2.length() == 0) {
                return 0;
            }

            char char1 = label1.charAt(0);
            char char2 = label2.charAt(0);

            String currentChar1 = Character.toString(char1).toLowerCase();
            String currentChar2 = Character.toString(char2).toLowerCase();

            // A first character in the range U+4E00 to U+9FBF is replaced by the letter
            // HanziToPinyin.getFirstPinYinLetter returns for it.
            if (currentChar1.matches("[\\u4e00-\\u9fbf]+")) {
                currentChar1 = Character.toString(HanziToPinyin.getFirstPinYinLetter(char1)).toLowerCase();
            }
            if (currentChar2.matches("[\\u4e00-\\u9fbf]+")) {
                currentChar2 = Character.toString(HanziToPinyin.getFirstPinYinLetter(char2)).toLowerCase();
            }

            // With directory as 1 and file as 0, isDirectory2 - isDirectory1 gives -1 for (folder,
            // file), so folders sort first whatever the direction.
            int isDirectory1 = object1.getFile().isDirectory() ? 1 : 0;
            int isDirectory2 = object2.getFile().isDirectory() ? 1 : 0;

            if (sortId == ascending) {
                return (isDirectory1 != isDirectory2) ? isDirectory2 - isDirectory1 : currentChar1.compareTo(currentChar2);
            } else {
                return (isDirectory1 != isDirectory2) ? isDirectory2 - isDirectory1 : currentChar2.compareTo(currentChar1);
            }
        }
        else if(sortBySize == sortType){
        	if(object1.getFile() == null || object2.getFile() == null){
        		return 0;
        	}
        	long size1 = object1.getFile().length();
        	long size2 = object2.getFile().length();
        	
        	 int isDirectory1 = object1.getFile().isDirectory() ? 1 : 0;
             int isDirectory2 = object2.getFile().isDirectory() ? 1 : 0;
             
             String label1 = object1.getFile().getName();
             String label2 = object2.getFile().getName();
             
             if (sortId == ascending) {
                 // Equal sizes fall back to a case-sensitive name comparison, which is also
                 // reversed when descending.
                 return (isDirectory1 != isDirectory2) ? isDirectory2 - isDirectory1 : (size1 != size2 ? Long.compare(size1, size2) : label1.compareTo(label2));
             } else {
                 return (isDirectory1 != isDirectory2) ? isDirectory2 - isDirectory1 :  (size1 != size2 ? Long.compare(size2, size1) : label2.compareTo(label1));
             }
        }
        //sortType == sortByModified
        else if(sortType == sortByModified){
        	if(object1.getFile() == null || object2.getFile() == null){
        		return 0;
        	}
        	// Comparing these Dates is the same as comparing the millisecond values; a file that
        	// no longer exists reports 0.
        	long time1 = object1.getFile().lastModified();
        	Date date1 = new Date(time1);
        	long time2 = object2.getFile().lastModified();
        	Date date2 = new Date(time2);
        	
        	int isDirectory1 = object1.getFile().isDirectory() ? 1 : 0;
            int isDirectory2 = object2.getFile().isDirectory() ? 1 : 0;
            
            if (sortId == ascending) {
                return (isDirectory1 != isDirectory2) ? isDirectory2 - isDirectory1 : date1.compareTo(date2);
            } else {
                return (isDirectory1 != isDirectory2) ? isDirectory2 - isDirectory1 : date2.compareTo(date1);
            }
        }

        return 0;
    }
}
