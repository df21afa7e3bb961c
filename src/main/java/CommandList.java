/**
 * Growable list of objects; the backing array ends with null entries past size.
 */
public class CommandList {
    /**
     * Backing array; every slot from count onwards stays null, because remove and clear null the
     * slots they give up.
     */
    private Object[] items = new Object[8];
    private int count;

    public void add(Object o) {
        insert(count, o);
    }

    /**
     * Doubles the array when it is full (8, 16, 32 and so on), then shifts the entries from index
     * onwards one slot right to open a gap; an index equal to size appends.
     */
    public void insert(int index, Object o) {
        if (count == items.length) {
            Object[] grown = new Object[count * 2];
            System.arraycopy(items, 0, grown, 0, count);
            items = grown;
        }
        System.arraycopy(items, index, items, index + 1, count - index);
        items[index] = o;
        count++;
    }

    public Object remove(int index) {
        Object o = items[index];
        // Shifts the later entries one slot left, then nulls the old last slot so the array keeps
        // no stale reference.
        System.arraycopy(items, index + 1, items, index, count - index - 1);
        items[--count] = null;
        return o;
    }

    public void clear() {
        for (int i = 0; i < count; i++) {
            items[i] = null;
        }
        count = 0;
    }

    public Object get(int index) {
        if (index >= count) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return items[index];
    }

    /**
     * Compares by identity (==), not equals, so an equal but distinct object gives -1.
     */
    public int indexOf(Object o) {
        for (int i = 0; i < count; i++) {
            if (items[i] == o) {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(Object o) {
        return indexOf(o) != -1;
    }

    public int size() {
        return count;
    }

    public Object[] toArray(Object[] a) {
        System.arraycopy(items, 0, a, 0, count);
        return a;
    }

    /**
     * Gives the backing array itself, not a copy; it can be longer than size, with null past the
     * last entry.
     */
    public Object[] getItems() {
        return items;
    }
}
