/*
 * A name and id pair, compared on both parts.
 */
package com.my.file.free.function.transfer.bean;

public class NameIdPair {
    public String name;
    public int id;

    public NameIdPair(String name, int id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public boolean equals(Object obj) {
        NameIdPair other = (NameIdPair) obj;
        return id == other.id && name.equals(other.name);
    }

    @Override
    public int hashCode() {
        // Combines the id and the name's hash as 31*id + hash, so ('a', 1) gives 31 + 97 = 128; a
        // null name adds 0.
        return 31 * id + (name == null ? 0 : name.hashCode());
    }
}
