/*
 * A category of the provider's list, holding its id, name and count as given; only id and name are
 * readable.
 */
package com.lorratec.streamzz;

public class Category {
    private int id, count;
    private String name;

    public Category(int id, String name, int count) {
        this.id = id;
        this.name = name;
        this.count = count;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
