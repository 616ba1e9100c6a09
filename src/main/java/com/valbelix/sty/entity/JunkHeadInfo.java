package com.valbelix.sty.entity;

import com.google.android.gms.cl.data.JunkType;

import java.util.ArrayList;
import java.util.List;

/**
 * One junk group of a scan: its type, what was found (file paths, or package names for memory)
 * and their total size in bytes.
 */
public class JunkHeadInfo {

    private final JunkType type;
    private final List<String> items = new ArrayList<String>();
    private long total;

    public JunkHeadInfo(JunkType type) {
        this.type = type;
    }

    public JunkType getType() {
        return type;
    }

    public List<String> getItems() {
        return items;
    }

    public void add(String item, long size) {
        items.add(item);
        total += size;
    }

    public void clear() {
        items.clear();
        total = 0;
    }

    public long getTotal() {
        return total;
    }
}
