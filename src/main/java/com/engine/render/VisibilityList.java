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

            float pivot = keys[lo];
            int i = lo;

            // Scans for a pivot that splits the range: the first key above keys[lo], or keys[lo]
            // itself once a smaller key appears. If every key equals keys[lo], none is found and
            // the range is already sorted.
            while (pivotIndex == -1 && i <= hi) {
                if (keys[i] > pivot) {
                    pivotIndex = i;
                } else if (keys[i] < pivot) {
                    pivotIndex = lo;
                }
                i++;
            }

            if (pivotIndex == -1) { //no need to sort
                return;
            }

            float k = keys[pivotIndex];
            int loc = lo;
            int hoc = hi;

            while (loc <= hoc) { // sort about pivot
                if (keys[loc] < k) {
                    loc++;
                } else if (keys[hoc] >= k) {
                    hoc--;
                } else {
                    float ft = keys[hoc];
                    keys[hoc] = keys[loc];
                    keys[loc] = ft;

                    Polygon poly = items[hoc];
                    items[hoc] = items[loc];
                    items[loc] = poly;

                    int idx = ids[hoc];
                    ids[hoc] = ids[loc];
                    ids[loc] = idx;

                    int tagx = tags[hoc];
                    tags[hoc] = tags[loc];
                    tags[loc] = tagx;

                    int level = levels[hoc];
                    levels[hoc] = levels[loc];
                    levels[loc] = level;

                    hoc--;
                    loc++;
                }
            }

            sortRange(lo, loc - 1);
            lo = loc;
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
     * @param size the size upto which the elements are sorted, starting from
     *             zero
     */
    final void sortUpTo(int size) {
        // Callers pass the last index to sort, not a count; size + 1 entries are sorted.
        size += 0;

        if (size >= RenderConfig.maxInstances) {
            sortRange(0, size);
        } else {
            float min = keys[0];
            int highestIdx = 0;
            // About 20 elements per bin on average, but never fewer than 30 bins; 1000 entries
            // give 50 bins.
            float central = (float) (size + 1) / (float) (20); //avg elements falling into this bin

            int histoSize = (int) (central);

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

            for (int i = 1; i < size + 1; i++) {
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
                for (int i = 0; i < size + 1; i++) {
                    histo[(int) ((keys[i] - min) * indexer)]++;
                }

                // Prefix sums turn counts into one past the last slot of each bin, the targets for
                // the cycle placement below.
                for (int i = 1; i < histoSize; i++) {
                    histo[i] += histo[i - 1];
                }

                // Moves the largest key to slot 0 so the first cycle starts with an element
                // belonging to the last bin.
                float ft = keys[0];
                keys[0] = keys[highestIdx];
                keys[highestIdx] = ft;
                Polygon poly = items[0];
                items[0] = items[highestIdx];
                items[highestIdx] = poly;
                int idx = ids[0];
                ids[0] = ids[highestIdx];
                ids[highestIdx] = idx;

                int level = levels[0];
                levels[0] = levels[highestIdx];
                levels[highestIdx] = level;

                int tagx = tags[0];
                tags[0] = tags[highestIdx];
                tags[highestIdx] = tagx;

                int elems = 0;
                int offset = histoSize - 1;
                int i = 0;

                // Places elements along permutation cycles: each step writes the carried element
                // to the top free slot of its bin and picks up the one that was there, until the
                // cycle returns to index i.
                while (elems < size) {
                    // Skips indices already inside their bin's placed region to find the next
                    // cycle start.
                    while (!(i <= histo[offset] - 1)) {
                        i++;
                        offset = (int) ((keys[i] - min) * indexer);
                    }

                    float key = keys[i];
                    int id = ids[i];

                    int lvl = levels[i];
                    int tg = tags[i];
                    Polygon pol = items[i];

                    while (i != histo[offset]) {
                        offset = (int) ((key - min) * indexer);
                        int sortpos = histo[offset] - 1;
                        float next = keys[sortpos];
                        keys[sortpos] = key;
                        int idy = ids[sortpos];
                        ids[sortpos] = id;
                        int next2 = levels[sortpos];
                        levels[sortpos] = lvl;
                        int next3 = tags[sortpos];
                        tags[sortpos] = tg;
                        Polygon pol2 = items[sortpos];
                        items[sortpos] = pol;
                        histo[offset]--;
                        elems++;

                        key = next;
                        id = idy;
                        pol = pol2;
                        lvl = next2;
                        tg = next3;
                    }
                }
            }

            // Distribution only groups keys by bin; this backward insertion pass orders keys
            // within bins, shifting each out-of-order element right until its successor is not
            // smaller or it is last.
            for (int i = size - 1; i >= 0; i--) {
                if (keys[i + 1] < keys[i]) {
                    float key = keys[i];
                    Polygon poly = items[i];
                    int id = ids[i];
                    int lvl = levels[i];
                    int tg = tags[i];
                    int x = i;

                    while (x < size && keys[x + 1] < key) {
                        keys[x] = keys[x + 1];
                        items[x] = items[x + 1];
                        ids[x] = ids[x + 1];
                        levels[x] = levels[x + 1];
                        tags[x] = tags[x + 1];
                        x++;
                    }

                    keys[x] = key;
                    items[x] = poly;
                    ids[x] = id;
                    levels[x] = lvl;
                    tags[x] = tg;
                }
            }
        }
    }

    /**
     * Adds a pending polygon that is considered for disposal.
     *
     * @param drawbale the polygon to add
     */
    final synchronized void addPending(Polygon drawbale) {
        // Duplicates are ignored so each polygon's passes are released at most once per flush.
        if (!pending.contains(drawbale)) {
            pending.add(drawbale);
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
            int level = pass.getId();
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
            ids[top] = level;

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
            Polygon obj = (Polygon) pending.get(i);
            // Only dirty polygons release their passes; the pending list is emptied either way.
            if (obj.dirty) {
                int passes = obj.passes.size();
                for (int p = 0; p < passes; p++) {
                    RenderPass pp = (RenderPass) obj.passes.get(p);
                    pp.release();
                }
                obj.dirty = false;
            }
        }
        pending.clear();
    }
}
