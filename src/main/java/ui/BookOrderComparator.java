package ui;

import java.util.Comparator;

/**
 * Orders book indices by their names, so sorting the indices from {@link #createIndices()} gives
 * the alphabetical order of the books while each entry still names the original book index.
 */
public class BookOrderComparator implements Comparator<Integer> {

    private final String[] names;

    public BookOrderComparator(String[] names) {
        this.names = names;
    }

    /** The indices 0..n-1 of the names, in their original order. */
    public Integer[] createIndices() {
        Integer[] indices = new Integer[names.length];
        for (int i = 0; i < names.length; i++) {
            indices[i] = i;
        }
        return indices;
    }

    @Override
    public int compare(Integer index1, Integer index2) {
        return names[index1].compareToIgnoreCase(names[index2]);
    }
}
