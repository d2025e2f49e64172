package com.telvinor.android.requests.result;

import com.telvinor.android.data.EmergencyMessage;

/**
 * A successful reply; any reply may carry an emergency message.
 */
public class RequestResult {
    private EmergencyMessage emergencyMessage;

    public EmergencyMessage getEmergencyMessage() {
        return emergencyMessage;
    }

    public void setEmergencyMessage(EmergencyMessage emergencyMessage) {
        this.emergencyMessage = emergencyMessage;
    }
}
