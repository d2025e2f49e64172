// Stands in for com.ad4screen.sdk.Message (Accengage inbox message). The stand-in A4S has no inbox,
// so none is ever made here.
package com.ad4screen.sdk;

import java.util.Date;

public class Message {
    public enum MessageContentType { Text, Web }

    private boolean read;
    private MessageContentType contentType;
    private String body;
    private String urlIcon;
    private String title;
    private Date sendDate;

    public boolean isRead() { return read; }

    public MessageContentType getContentType() { return contentType; }

    public String getBody() { return body; }

    public String getUrlIcon() { return urlIcon; }

    public String getTitle() { return title; }

    public Date getSendDate() { return sendDate; }
}
