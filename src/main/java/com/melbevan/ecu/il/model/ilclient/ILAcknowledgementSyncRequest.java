package com.melbevan.ecu.il.model.ilclient;

import java.io.Serializable;

/**
 * Nothing here reads its content; the one field lets JSON carry it both ways.
 */
public class ILAcknowledgementSyncRequest implements Serializable {

    private String message;
}
