/*
 * A plain mutable pair. Nothing checks either field, so both stay null until they are set.
 */
package com.zalnorix.fontio.models;

/** One variant of a family on the font server and the url of its file. */
public class FontVariantFile {
    private String variant;
    private String url;

    public String getVariant() {
        return variant;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
