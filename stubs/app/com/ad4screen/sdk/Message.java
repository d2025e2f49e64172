// Stands in for com.ad4screen.sdk.Message (Accengage inbox message).
package com.ad4screen.sdk;

import java.io.Serializable;
import java.util.Date;

public class Message implements Serializable {
    public enum MessageContentType { Text, Web }

    private final String title;
    private final String body;
    private final String urlIcon;
    private final Date sendDate;
    private final MessageContentType contentType;
    private boolean read;

    public Message(String title, String body, String urlIcon, Date sendDate, MessageContentType contentType, boolean read) {
        this.title = title;
        this.body = body;
        this.urlIcon = urlIcon;
        this.sendDate = sendDate;
        this.contentType = contentType;
        this.read = read;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getUrlIcon() {
        return urlIcon;
    }

    public Date getSendDate() {
        return sendDate;
    }

    public MessageContentType getContentType() {
        return contentType;
    }

    public boolean isRead() {
        return read;
    }
}
