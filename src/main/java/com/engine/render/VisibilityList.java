package com.engine.render;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Parallel arrays items, ids, tags, keys and levels hold one entry per index and must always be
 * permuted together; every swap or shift below moves all five.
 */
final class VisibilityList implements Serializable {
    /**
     * This object keeps track of visible polygons, in order to depth sort them
     */
    Polygon[] items;
    int[] ids;
    int[] tags;
    int top; // stack like pointer to top of
    // the list
    long frameStamp = -1;
    float[] keys; // sort keys
    int capacity; // allocated size
    private int pivotIndex; // temp variable for sorting
    int[] levels; // render pass levels for the instances
    private int overflowCount = 0; // how often have we exceeded the capacity
    // of the list?
    private int maxLevel = 0; // the maximum level used
    private ArrayList pending = new ArrayList(); //Polygons that need to be disposed
    private int[] histogram = new int[30];

    /**
     * Creates a new list. The capacity argument denotes the maximum number of
     * elements put into this list
     *
     * @param size the list size
     */
    VisibilityList(int size) {
        // Arrays get size + 1 slots, so entries 0 to capacity are usable and top runs from -1
        // (empty) up to capacity.
        this.items = new Polygon[size + 1];
        this.ids = new int[size + 1];
        this.tags = new int[size + 1];
        this.keys = new float[size + 1];
        this.levels = new int[size + 1];
        this.capacity = size;
        this.top = -1;
    }

    /**
     * An internal method, using quicksort to sort the visible polygons. This
     * method will be called by sortUpTo() when the list size reaches
     * RenderConfig.maxInstances.
     *
     * @param lo the first index of the range to sort
     * @param hi the last index of the range to sort
     */
    private void sortRange(int lo, int hi) {

        // Tail loop: the left part is sorted recursively and the right part by the next iteration,
        // so hi stays fixed while lo advances.
        while (true) {
            pivotIndex = -1;

            float firstKey = keys[lo];
            int i = lo;

            // Scans for a pivot that splits the range: the first key above keys[lo], or keys[lo]
            // itself once a smaller key appears. If every key equals keys[lo], none is found and
            // the range is already sorted.
            while (pivotIndex == -1 && i <= hi) {
                if (keys[i] > firstKey) {
                    pivotIndex = i;
                } else if (keys[i] < firstKey) {
                    pivotIndex = lo;
                }
                i++;
            }

            if (pivotIndex == -1) { //no need to sort
                return;
            }

            float pivotKey = keys[pivotIndex];
            int left = lo;
            int right = hi;

            while (left <= right) { // sort about pivot
                if (keys[left] < pivotKey) {
                    left++;
                } else if (keys[right] >= pivotKey) {
                    right--;
                } else {
                    float key = keys[right];
                    keys[right] = keys[left];
                    keys[left] = key;

                    Polygon poly = items[right];
                    items[right] = items[left];
                    items[left] = poly;

                    int id = ids[right];
                    ids[right] = ids[left];
                    ids[left] = id;

                    int tag = tags[right];
                    tags[right] = tags[left];
                    tags[left] = tag;

                    int level = levels[right];
                    levels[right] = levels[left];
                    levels[left] = level;

                    right--;
                    left++;
                }
            }

            sortRange(lo, left - 1);
            lo = left;
        }
    }

    /**
     * Resets the list.
     */
    final void reset() {
        top = -1;
        maxLevel = 0;
    }

    /**
     * Sorts the list. Below RenderConfig.maxInstances, a histogram based
     * distribution sort is used, followed by an insertion sort pass that is
     * iterated backward. Otherwise, quicksort is used.
     *
     * @param last the last index to sort, starting from zero
     */
    final void sortUpTo(int last) {
        // Callers pass the last index to sort, not a count; last + 1 entries are sorted.
        if (last >= RenderConfig.maxInstances) {
            sortRange(0, last);
        } else {
            float min = keys[0];
            int highestIdx = 0;
            // About 20 elements per bin on average, but never fewer than 30 bins; 1000 entries
            // give 50 bins.
            float bins = (float) (last + 1) / 20;

            int histoSize = (int) bins;

            if (histoSize < 30) {
                histoSize = 30;
            }

            // The histogram only grows and is reused between calls to avoid reallocating each
            // frame.
            if (histoSize > histogram.length) {
                histogram = new int[histoSize];
            }

            int[] histo = histogram;

            for (int i = 0, max = histo.length; i < max; i++) {
                histo[i] = 0;
            }

            for (int i = 1; i < last + 1; i++) {
                if (keys[i] < min) {
                    min = keys[i];
                }

                if (keys[i] > keys[highestIdx]) {
                    highestIdx = i;
                }
            }

            if (min == keys[highestIdx]) {
                //nothing to sort
            } else {
                // Maps min to bin 0 and the maximum key to bin histoSize - 1; with 30 bins and
                // keys 2 to 8, indexer is 29/6 and key 5 falls into bin 14.
                float indexer = (histoSize - 1) / (keys[highestIdx] - min);
                for (int i = 0; i < last + 1; i++) {
                    histo[(int) ((keys[i] - min) * indexer)]++;
                }

                // Prefix sums turn counts into one past the last slot of each bin, the targets for
                // the cycle placement below.
                for (int i = 1; i < histoSize; i++) {
                    histo[i] += histo[i - 1];
                }

                // Moves the largest key to slot 0 so the first cycle starts with an element
                // belonging to the last bin.
                float swapKey = keys[0];
                keys[0] = keys[highestIdx];
                keys[highestIdx] = swapKey;
                Polygon swapItem = items[0];
                items[0] = items[highestIdx];
                items[highestIdx] = swapItem;
                int swapId = ids[0];
                ids[0] = ids[highestIdx];
                ids[highestIdx] = swapId;

                int swapLevel = levels[0];
                levels[0] = levels[highestIdx];
                levels[highestIdx] = swapLevel;

                int swapTag = tags[0];
                tags[0] = tags[highestIdx];
                tags[highestIdx] = swapTag;

                int placed = 0;
                int bin = histoSize - 1;
                int i = 0;

                // Places elements along permutation cycles: each step writes the carried element
                // to the top free slot of its bin and picks up the one that was there, until the
                // cycle returns to index i.
                while (placed < last) {
                    // Skips indices already inside their bin's placed region to find the next
                    // cycle start.
                    while (!(i <= histo[bin] - 1)) {
                        i++;
                        bin = (int) ((keys[i] - min) * indexer);
                    }

                    float key = keys[i];
                    int id = ids[i];

                    int level = levels[i];
                    int tag = tags[i];
                    Polygon item = items[i];

                    while (i != histo[bin]) {
                        bin = (int) ((key - min) * indexer);
                        int slot = histo[bin] - 1;
                        float nextKey = keys[slot];
                        keys[slot] = key;
                        int nextId = ids[slot];
                        ids[slot] = id;
                        int nextLevel = levels[slot];
                        levels[slot] = level;
                        int nextTag = tags[slot];
                        tags[slot] = tag;
                        Polygon nextItem = items[slot];
                        items[slot] = item;
                        histo[bin]--;
                        placed++;

                        key = nextKey;
                        id = nextId;
                        item = nextItem;
                        level = nextLevel;
                        tag = nextTag;
                    }
                }
            }

            // Distribution only groups keys by bin; this backward insertion pass orders keys
            // within bins, shifting each out-of-order element right until its successor is not
            // smaller or it is last.
            for (int i = last - 1; i >= 0; i--) {
                if (keys[i + 1] < keys[i]) {
                    float key = keys[i];
                    Polygon item = items[i];
                    int id = ids[i];
                    int level = levels[i];
                    int tag = tags[i];
                    int x = i;

                    while (x < last && keys[x + 1] < key) {
                        keys[x] = keys[x + 1];
                        items[x] = items[x + 1];
                        ids[x] = ids[x + 1];
                        levels[x] = levels[x + 1];
                        tags[x] = tags[x + 1];
                        x++;
                    }

                    keys[x] = key;
                    items[x] = item;
                    ids[x] = id;
                    levels[x] = level;
                    tags[x] = tag;
                }
            }
        }
    }

    /**
     * Adds a pending polygon that is considered for disposal.
     *
     * @param polygon the polygon to add
     */
    final synchronized void addPending(Polygon polygon) {
        // Duplicates are ignored so each polygon's passes are released at most once per flush.
        if (!pending.contains(polygon)) {
            pending.add(polygon);
        }
    }

    /**
     * Adds a polygon with a specific depthindex to the list.
     *
     * @param renderable the polygon to add
     * @param index      the depth index the polygon was rendered at
     * @param pass       the render pass providing id and level
     */
    final void add(Polygon renderable, float index, int tag, RenderPass pass) {
        // Entries beyond capacity are dropped and only counted; the log message appears only on
        // the first overflow.
        if (top < capacity) {
            int id = pass.getId();
            // Stored levels are one less than the pass level; maxLevel tracks the largest stored
            // value since the last reset.
            int levelToUse = pass.getLevel() - 1;
            top++;
            if (levelToUse > maxLevel) {
                // keep track of max level used
                maxLevel = levelToUse;
            }
            levels[top] = levelToUse;
            items[top] = renderable;
            ids[top] = id;

            index += renderable.depthOffset;

            if (renderable.inverted) {
                // Inverted polygons reverse their depth order by subtracting from 1E6, which
                // assumes indices stay below that value.
                keys[top] = 1E6F - index;
            } else {
                keys[top] = index;
            }

            tags[top] = tag;
        } else {
            if (overflowCount == 0) {
                Logger.log("You've exceeded the configured instance limit for the visibility list. Consider adjusting Config.maxPolysVisible!", 1);
            }
            overflowCount++;
        }
    }

    /**
     * Clears the list. Not all that efficient, don't use if you don't have to.
     */
    final void clear() {
        reset();
        // Nulls references so dropped polygons can be collected; slot capacity itself is left
        // untouched.
        for (int i = 0; i < capacity; i++) {
            items[i] = null;
        }
    }

    /**
     * Will be called by the engine to actually dispose pending objects.
     */
    final synchronized void flush() {
        int length = pending.size();
        for (int i = 0; i < length; i++) {
            Polygon polygon = (Polygon) pending.get(i);
            // Only dirty polygons release their passes; the pending list is emptied either way.
            if (polygon.dirty) {
                int count = polygon.passes.size();
                for (int p = 0; p < count; p++) {
                    RenderPass pass = (RenderPass) polygon.passes.get(p);
                    pass.release();
                }
                polygon.dirty = false;
            }
        }
        pending.clear();
    }
}
