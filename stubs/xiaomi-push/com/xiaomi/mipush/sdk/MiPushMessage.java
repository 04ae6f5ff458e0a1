/*
 * Stand-in for the Xiaomi push SDK's MiPushMessage: one pushed message (passThrough 0 for a
 * notification, 1 for a pass-through message), carried in the stand-in's broadcasts.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

    private final int passThrough;
    private final String title;
    private final String description;
    private final String content;
    private final String topic;
    private final String alias;

    public MiPushMessage(int passThrough, String title, String description, String content, String topic,
                         String alias) {
        this.passThrough = passThrough;
        this.title = title;
        this.description = description;
        this.content = content;
        this.topic = topic;
        this.alias = alias;
    }

    public int getPassThrough() {
        return passThrough;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    @Override
    public String toString() {
        return "MiPushMessage{passThrough=" + passThrough + ", title=" + title + ", description=" + description
                + ", content=" + content + ", topic=" + topic + ", alias=" + alias + "}";
    }
}
