/*
 * A plain mutable bean. BackupManager makes these for the current configuration and for loaded
 * backups, and writes name, url and variant under JSON keys of the same names.
 */
package com.zalnorix.fontio.models;

/** One font of the current configuration: file name, download url and the variant it stands for. */
public class FontSlot {
    private String name;
    private String url;
    private String variant;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVariant() {
        return variant;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }
}
