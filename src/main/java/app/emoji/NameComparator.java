/*
 * Names missing from Emoji.orderedNames get index -1 and sort ahead of all listed names. Each
 * compare does two linear searches.
 */
package app.emoji;

import java.util.Comparator;

import kotlin.collections.ArraysKt;
import kotlin.comparisons.ComparisonsKt;

// Orders names by their position in Emoji.orderedNames
public final class NameComparator<T> implements Comparator<String> {
    @Override
    public final int compare(String it1, String it2) {
        var index1 = ArraysKt.indexOf(Emoji.orderedNames, it1);
        var index2 = ArraysKt.indexOf(Emoji.orderedNames, it2);

        return ComparisonsKt.compareValues(index1, index2);
    }

}
