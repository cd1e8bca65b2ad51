/*
 * Feeds a list to libbox as a StringIterator. Each element is converted with toString, and null
 * elements come out as null.
 */
package app.vpn.bridge;

import ui.Item;

import io.nekohasekai.libbox.StringIterator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public final class StringListIterator implements StringIterator {
    public final ArrayList items;
    public int index;

    /**
     * Copies the array into a new list and starts from the given index; the list constructor uses
     * its list as-is and starts at 0.
     */
    public StringListIterator(int index, Item[] items) {
        this.index = index;
        this.items = new ArrayList<>(Arrays.asList(items));
    }

    public StringListIterator(ArrayList items) {
        this.items = items;
    }

    @Override
    public boolean hasNext() {
        return this.index < items.size();
    }

    @Override
    public int len() {
        return items.size();
    }

    @Override
    public String next() {
        return Objects.toString(items.get(this.index++), null);
    }
}
