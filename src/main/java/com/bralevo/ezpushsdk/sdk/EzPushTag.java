/*
 * Holds a tag's three strings, which never change after construction; null or empty parts are
 * accepted here and filtered out only when tags are sent.
 */
package com.bralevo.ezpushsdk.sdk;

/**
 * One tag for EzCloudServer.tagUpdate; only a tag with key, type and value all set is sent.
 */
public class EzPushTag {
    private String key;
    private String type;
    private String value;

    public EzPushTag(String key, String type, String value) {
        this.key = key;
        this.type = type;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
