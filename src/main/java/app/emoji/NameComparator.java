package app.emoji;

import collections.ArrayUtils;

import java.util.Comparator;

// Orders names by their position in Emoji.orderedNames
public final class NameComparator<T> implements Comparator<String> {
    /**
     * Orders by position in Emoji.orderedNames rather than by the text of the names.
     */
    @Override
    public final int compare(String it1, String it2) {
        var index1 = ArrayUtils.indexOf(Emoji.orderedNames, it1);
        var index2 = ArrayUtils.indexOf(Emoji.orderedNames, it2);

        return com.facebook.imagepipeline.nativecode.b_2.d(index1, index2);
    }

}
