/*
 * A mutable holder that the font list makes for each row. The drag carries it, and a drop sets its
 * variant before the hub's dialog receives it.
 */
package com.zalnorix.fontio.models;

/** A row of the font list: the family name, and the variant of the slot it is dropped on. */
public class FontItem {
    private String name;
    private String variant;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVariant() {
        return variant;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }
}
