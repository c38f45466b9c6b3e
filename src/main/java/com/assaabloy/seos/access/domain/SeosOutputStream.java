package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.internal.util.FluentOutputStream;

/**
 * The SeosOutputStream class provides functionality for writing WritableSeosObject to byte[] data.
 *
 * @see WritableSeosObject
 */
public class SeosOutputStream {

    private FluentOutputStream output = new FluentOutputStream();

    /**
     * Write a WritableSeosObject to this stream.
     * @param seosObject WritableSeosObject to write to this stream
     */
    public void writeSeosObject(WritableSeosObject seosObject) {
        byte[] data = seosObject.seosData();
        if(!seosObject.writeEmpty() && (data == null || data.length == 0)) {
            return;
        }
        data = data == null? new byte[]{} : data;

        output.write(seosObject.seosTag().toBytes())
                .writeLength(data.length)
                .write(data);
    }

    /**
     * @return byte[] representing all SeosObjects that have been written to this stream.
     */
    public byte[] toByteArray() {
        return output.toByteArray();
    }

    /**
     * @return the size of this output stream
     */
    public int size() {
        return output.size();
    }

}
