/*
 * Builds integer lookup tables from a Source that supplies a list of values and a true/false test
 * per index, covering indices 0 up to the largest value. Each builder first scans the values for
 * their maximum and returns the one-element array {0} when that maximum is -1, as with no values.
 */
package com.ixtafen.nativead;

class IndexMapper {
    private static final int[] EMPTY = {0};

    private Source source;

    IndexMapper(Source source) {
        this.source = source;
    }

    private int countRun(int index) {
        int dx;
        // Counts consecutive true indices starting at index, giving 0 when index itself tests
        // false.
        for (dx = 0; source.test(index + dx); dx++);
        return dx;
    }

    private int findMaxValue() {
        int maxSourceTrueValue = -1;
        for (int i = 0; i < source.count(); i++) {
            maxSourceTrueValue = Math.max(source.valueAt(i), maxSourceTrueValue);
        }
        return maxSourceTrueValue;
    }

    int[] falseIndexOffsets() {
        int maxSourceValue = findMaxValue();
        if (maxSourceValue != -1) {
            int[] array = new int[maxSourceValue - source.count() + 2];
            // For each false index in order, stores how many true indices come before it; values
            // {1,3} testing true at 1 and 3 give length 3 and the result {0,1,2}.
            for (int i = 0, j = 0, k = 0; j < array.length;) {
                if (!source.test(i++)) {
                    array[j++] = k;
                } else {
                    k++;
                }
            }
            return array;
        }
        return EMPTY;
    }

    int[] runOffsets() {
        int maxSourceValue = findMaxValue();
        if (maxSourceValue != -1) {
            int[] array = new int[maxSourceValue + 1];
            for (int i = 0, j = 0; i < array.length;) {
                if (!source.test(i)) {
                    array[i++] = j;
                } else {
                    // Every index in a true run gets the true count through the run's end, so
                    // values {1,2} testing true there give {0,2,2}.
                    int run = countRun(i);
                    for (int k = 0; k < run; k++) {
                        array[i++] = j + run;
                    }
                    j += run;
                }
            }
            return array;
        }
        return EMPTY;
    }

    int[] trueCounts() {
        int maxSourceValue = findMaxValue();
        if (maxSourceValue != -1) {
            int[] array = new int[maxSourceValue + 1];
            for (int i = 0, j = 0; i < array.length; i++) {
                // Inclusive running count of true indices, so values {1,2} give {0,1,2}.
                j += source.test(i) ? 1 : 0;
                array[i] = j;
            }
            return array;
        }
        return EMPTY;
    }

    interface Source {
        int valueAt(int index);
        boolean test(int index);
        int count();
    }
}
