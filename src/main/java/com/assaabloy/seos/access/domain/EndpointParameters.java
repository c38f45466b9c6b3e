/*
 * Decodes an endpoint parameters object (tag 0xFF44) whose value is a sequence of ASN.1 octet
 * strings: SNMP engine id, SNMP user name, a status byte, and a block of fixed-width debug fields.
 * The constructor reads them in that order and sets the fields once, and the getters only return
 * what was stored. The debug fields are read as consecutive 2- or 4-byte chunks, so a short debug
 * block stops parsing at the first incomplete chunk and the later fields stay null.
 */
package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.internal.util.ArrayUtils;
import com.assaabloy.seos.access.internal.util.HexUtils;
import com.assaabloy.seos.access.util.SeosException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DEROctetString;

public final class EndpointParameters extends SeosObjectBase {

    public static final SeosTag ENDPOINT_PARAM_TAG = new SeosTag(0xFF44);

    private static final byte PERSONALIZED = (byte) 0x81;
    private static final int VERSION_SNAPSHOT_FILTER = 0x80;
    private static final int VERSION_BUILD_NUMBER_FILTER = 0x7F;
    private static final int VERSION_MINOR_FILTER = 0x0F;
    private static final int HALF_BYTE_IN_BITS = 4;
    private static final int BYTES_IN_INTEGER = 4;
    private static final int DEBUG_FIELD_LENGTH = 2;
    private static final int EXTENDED_DEBUG_FIELD_LENGTH = 4;
    private byte[] snmpEngineId, snmpUserName;
    private boolean snmpUserStatus;
    private String seosAppletVersion, fileSystemAppletVersion, toolsAppletVersion, javaCardVersion, optionFlags;
    private Integer allocatedFileSystemSize, currentTopOfFileSystem, snmpBufferSize, remainingEpromSize, remainingTransientObjectSpace;

    EndpointParameters(byte[] data) {
        super(ENDPOINT_PARAM_TAG, data);
        ASN1InputStream in = null;
        try {
            in = new ASN1InputStream(data);
            snmpEngineId = ((DEROctetString) in.readObject()).getOctets();
            snmpUserName = ((DEROctetString) in.readObject()).getOctets();
            // Only the first byte of the status octets is compared; when it equals PERSONALIZED,
            // snmpUserActive() returns true.
            snmpUserStatus = ((DEROctetString) in.readObject()).getOctets()[0] == PERSONALIZED;
            byte[] debugData = ((DEROctetString) in.readObject()).getOctets();
            InputStream debugIn = new ByteArrayInputStream(debugData);
            // Debug block layout in bytes: tools, file system and SEOS applet versions (2 each),
            // Java Card version (2), option flags (4), then five 2-byte sizes, 22 bytes in all.
            toolsAppletVersion = extractVersionInfo(nextDebugDataPart(debugIn, DEBUG_FIELD_LENGTH));
            fileSystemAppletVersion = extractVersionInfo(nextDebugDataPart(debugIn, DEBUG_FIELD_LENGTH));
            seosAppletVersion = extractVersionInfo(nextDebugDataPart(debugIn, DEBUG_FIELD_LENGTH));
            //to get version in form x.y. For example not 1.01 but 1.1
            byte[] javaCardVersionBytes = nextDebugDataPart(debugIn, DEBUG_FIELD_LENGTH);
            // Each byte is printed as a signed decimal, so bytes 0x03 0x01 give "3.1".
            javaCardVersion = javaCardVersionBytes[0] + "." + javaCardVersionBytes[1];
            // Leading zeros are dropped, so flags 0x00000005 become "101".
            optionFlags = Integer.toBinaryString(toInt(nextDebugDataPart(debugIn, EXTENDED_DEBUG_FIELD_LENGTH)));
            allocatedFileSystemSize = toInt(nextDebugDataPart(debugIn, DEBUG_FIELD_LENGTH));
            currentTopOfFileSystem = toInt(nextDebugDataPart(debugIn, DEBUG_FIELD_LENGTH));
            snmpBufferSize = toInt(nextDebugDataPart(debugIn, DEBUG_FIELD_LENGTH));
            remainingEpromSize = toInt(nextDebugDataPart(debugIn, DEBUG_FIELD_LENGTH));
            remainingTransientObjectSpace = toInt(nextDebugDataPart(debugIn, DEBUG_FIELD_LENGTH));

        } catch (IOException e) {
            throw new SeosException("Failed to read endpoint parameters from stream, data: " + HexUtils.toHex(data), e);
        } catch (InsufficientDataException e) {
            //debug data may end early; the fields not read stay unset
        } finally {
            // Errors while closing are swallowed, so they never replace the parsed result or an
            // exception already thrown.
            if (in != null) {
                try {
                    in.close();

                } catch (IOException ignore) {
                }

            }
        }
    }

    /**
     * Signals that a debug chunk ran past the end of the debug octets; the constructor catches it
     * and ends parsing without error.
     */
    private static class InsufficientDataException extends RuntimeException {

    }

    public byte[] snmpEngineId() {
        return ArrayUtils.copy(snmpEngineId);
    }

    public byte[] snmpUserName() {
        return ArrayUtils.copy(snmpUserName);
    }

    public boolean snmpUserActive() {
        return snmpUserStatus;
    }

    public String seosAppletVersion() {
        return seosAppletVersion;
    }

    public String fileSystemAppletVersion() {
        return fileSystemAppletVersion;
    }

    public String toolsAppletVersion() {
        return toolsAppletVersion;
    }

    public String javaCardVersion() {
        return javaCardVersion;
    }

    public String optionFlags() {
        return optionFlags;
    }

    public Integer allocatedFileSystemSize() {
        return allocatedFileSystemSize;
    }

    public Integer currentTopOfFileSystem() {
        return currentTopOfFileSystem;
    }

    public Integer snmpBufferSize() {
        return snmpBufferSize;
    }

    public Integer remainingEpromSize() {
        return remainingEpromSize;
    }

    public Integer remainingTransientObjectSpace() {
        return remainingTransientObjectSpace;
    }

    /**
     * A single read on a ByteArrayInputStream returns all remaining bytes up to length; getting
     * fewer bytes, or -1 at the end, throws InsufficientDataException.
     */
    private byte[] nextDebugDataPart(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        if (in.read(data) < length) {
            throw new InsufficientDataException();
        }
        return data;
    }

    /**
     * The high nibble of the first byte is the major version and the low nibble the minor; the
     * second byte holds a 7-bit build number and a snapshot flag in its top bit, so 0x12 0x85
     * gives "1.2.5-SNAPSHOT".
     */
    private String extractVersionInfo(byte[] data) {
        int major = data[0] >>> HALF_BYTE_IN_BITS;
        int minor = data[0] & VERSION_MINOR_FILTER;
        int build = data[1] & VERSION_BUILD_NUMBER_FILTER;
        boolean snapshot = (data[1] & VERSION_SNAPSHOT_FILTER) != 0;
        return major + "." + minor + "." + build + (snapshot ? "-SNAPSHOT" : "");
    }

    /**
     * Right-aligns up to 4 bytes into a big-endian int whose high bytes are zero, so 2-byte values
     * come out unsigned: 0x01 0x00 gives 256 and 0xFF 0xFF gives 65535. More than 4 bytes makes
     * arraycopy throw.
     */
    static int toInt(byte[] bytes) {
        byte[] bytes4 = new byte[BYTES_IN_INTEGER];
        System.arraycopy(bytes, 0, bytes4, bytes4.length - bytes.length, bytes.length);
        return ByteBuffer.wrap(bytes4).getInt();
    }

    /**
     * Accepts any value under tag 0xFF44; malformed content surfaces from the constructor.
     */
    static class Parser implements Parsable<EndpointParameters> {

        @Override
        public EndpointParameters parse(SeosTag seosTag, SeosTag preceding, byte[] value) {
            return new EndpointParameters(value);
        }

        @Override
        public boolean canParse(SeosTag seosTag, SeosTag preceding, byte[] value) {
            return seosTag.equals(ENDPOINT_PARAM_TAG);
        }
    }
}
