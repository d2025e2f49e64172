package com.telvinor.android.data;

import java.io.Serializable;

/**
 * A city (level 0, list type "5") or district (level 1, list type "22") of the Vietnam area tree.
 */
public class VietnamDeliveryArea implements Serializable {
    private final String nodeName;
    private final String nodeId;
    private final int level;
    private final String listType;

    public VietnamDeliveryArea(String nodeName, String nodeId, int level, String listType) {
        this.nodeName = nodeName;
        this.nodeId = nodeId;
        this.level = level;
        this.listType = listType;
    }

    public String getNodeName() { return nodeName; }
    public String getNodeId() { return nodeId; }
    public int getLevel() { return level; }
    public String getListType() { return listType; }
}
