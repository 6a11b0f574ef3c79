/*
 * Holds one parsed BSL reply: its status, the command it answers, an error code and the fields
 * that follow. Only BSLRespBuilder.fromString builds it here, and there are no setters.
 */
package com.ralmevio.velnotia.device.internal.model.dfu.usb;

import com.ralmevio.velnotia.device.internal.model.PipetmanCommand;

import java.util.Arrays;

public class BSLResp
{

    private BSLRespStatus status;
    private PipetmanCommand cmd;
    private BSLErrorCode errorCode;
    /**
     * Null unless the status is OK and the reply had a third field. errorCode is null for OK
     * replies and for ERR replies whose code is unknown.
     */
    private String[] data;

    public BSLResp( BSLRespStatus status, PipetmanCommand cmd, BSLErrorCode errorCode, String[] data )
    {
        this.status = status;
        this.cmd = cmd;
        this.errorCode = errorCode;
        this.data = data;
    }

    public BSLRespStatus getStatus()
    {
        return status;
    }

    public PipetmanCommand getCmd()
    {
        return cmd;
    }

    public BSLErrorCode getErrorCode()
    {
        return errorCode;
    }

    public String[] getData()
    {
        // Returns the stored array itself, so a caller's change to an element is seen by this
        // response.
        return data;
    }

    @Override
    public String toString()
    {
        return "BSLResp [status=" + status + ", cmd=" + cmd + ", errorCode=" + errorCode + ", data="
                + Arrays.toString( data ) + "]";
    }

}
