/*
 * Orders strings so that embedded numbers compare by value, putting "file9" before "file10".
 * compare walks both strings in step, uses readChunk to cut each into alternating digit and
 * non-digit runs, and stops at the first pair of runs that differ.
 */
package utils;

import java.util.Comparator;

public class NaturalOrderComparator implements Comparator<String> {
    /**
     * Keeps appending while characters are the same kind as the first one, so "ab12c" read from 0
     * gives "ab" and from 2 gives "12"; the caller advances its marker by the returned length.
     */
    private String readChunk(String val, int length, int marker) {
        StringBuilder value = new StringBuilder();
        char chunkStart = val.charAt(marker);
        value.append(chunkStart);
        for (int i = marker+1; i < length; i++) {

            if(isDigit(chunkStart)) {
                char c = val.charAt(i);
                if(isDigit(c)) {
                    value.append(c);
                } else {
                    break;
                }
            } else {
                char c = val.charAt(i);
                if(!isDigit(c)) {
                    value.append(c);
                } else {
                    break;
                }
            }
        }

        return value.toString();
    }

    private boolean isDigit(char ch) {
        // 48 to 57 are the ASCII codes of '0' to '9', so other Unicode digits count as non-digits.
        return ch >= 48 && ch <= 57;
    }

    @Override
    public int compare(String o1, String o2) {
        // A null on either side compares as equal to anything.
        if(o1 == null || o2 == null) {
            return 0;
        }

        int thisMarker = 0;
        int thatMarker = 0;

        int s1Length = o1.length();
        int s2Length = o2.length();

        while (thisMarker < s1Length && thatMarker < s2Length) {
            String thisChunk = readChunk(o1, s1Length, thisMarker);
            thisMarker += thisChunk.length();

            String thatChunk = readChunk(o2, s2Length, thatMarker);
            thatMarker += thatChunk.length();

            // If both chunks contain numeric characters, sort them numerically
            int result = 0;

                if (isDigit(thisChunk.charAt(0)) && isDigit(thatChunk.charAt(0))) {    // walk through, compare char by char (not by string!)
                    // Simple chunk comparison by length.
                    int thisChunkLength = thisChunk.length();
                    // Numeric runs compare by length first, which cannot overflow however long
                    // they are: "10" against "9" gives 2 - 1 = 1, so 10 sorts after 9, and "007"
                    // sorts after "7" as well.
                    result = thisChunkLength - thatChunk.length();
                    // If equal, the first different number counts
                    if (result == 0) {
                        for (int i = 0; i < thisChunkLength; i++) {
                            result = thisChunk.charAt(i) - thatChunk.charAt(i);
                            if (result != 0) break;
                        }
                    }
                } else {
                    result = thisChunk.compareTo(thatChunk);
                }

            if (result != 0)
                return result;
        }

        // Every compared run matched, so the shorter input comes first, e.g. "a" before "a1";
        // equal lengths give 0.
        return s1Length - s2Length;
    }
}
