package common;

import java.util.Comparator;

/**
 * Sorts book positions by their names: indexes() gives 0..n-1, and sorting it with this comparator
 * puts each position where its name falls in the order of the keys (LivroActivity's A-Z list).
 */
public class BookIndexSorter implements Comparator<Integer> {

    private final String[] keys;

    public BookIndexSorter(String[] keys) {
        this.keys = keys;
    }

    /** The positions 0..n-1, one per key, in their original order. */
    public Integer[] indexes() {
        Integer[] indexes = new Integer[keys.length];
        for (int i = 0; i < keys.length; i++) {
            indexes[i] = i;
        }
        return indexes;
    }

    @Override
    public int compare(Integer index1, Integer index2) {
        return keys[index1].compareTo(keys[index2]);
    }
}
