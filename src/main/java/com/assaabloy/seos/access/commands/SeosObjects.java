package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.domain.AccessListObject;
import com.assaabloy.seos.access.domain.AdfChangedFlag;
import com.assaabloy.seos.access.domain.AuthenticationInfo;
import com.assaabloy.seos.access.domain.DataObject;
import com.assaabloy.seos.access.domain.EndpointParameters;
import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.KeysetObject;
import com.assaabloy.seos.access.domain.LastAccessedDisabledAdf;
import com.assaabloy.seos.access.domain.MemoryQuota;
import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.Otp;
import com.assaabloy.seos.access.domain.OtpCounter;
import com.assaabloy.seos.access.domain.OtpValue;
import com.assaabloy.seos.access.domain.SeosHotp;
import com.assaabloy.seos.access.domain.SeosTag;
import com.assaabloy.seos.access.internal.util.ArrayUtils;

/**
 * A class providing factory methods for creating SEOS objects that can be accessed with the {@code Get Data}
 * command variants. The type parameter specifies the actual type of object returned by the command.
 */
public class SeosObjects<T> {

    /** SEOS Object providing the memory quota of the selected ADF. */
    public static final SeosObjects<MemoryQuota> ADF_MEMORY_QUOTA = new SeosObjects<>(MemoryQuota.MEMORY_QUOTA_TAG);

    /** SEOS Object providing <i>get</i> permissions. */
    public static final SeosObjects<AccessListObject> GET_PERMISSIONS = new SeosObjects<>(AccessListObject.AccessType.GET.seosTag());

    /** SEOS Object providing <i>put</i> permissions. */
    public static final SeosObjects<AccessListObject> PUT_PERMISSIONS = new SeosObjects<>(AccessListObject.AccessType.PUT.seosTag());

    /** SEOS Object providing information about the last authentication. */
    public static final SeosObjects<AuthenticationInfo> LAST_AUTHENTICATION_INFO = new SeosObjects<>(AuthenticationInfo.AUTHENTICATION_INFO_TAG);

    /** SEOS object providing metadata. */
    public static final SeosObjects<Metadata> METADATA = new SeosObjects<>(Metadata.METADATA_TAG);

    /** SEOS object providing the endpoint parameters. */
    public static final SeosObjects<EndpointParameters> ENDPOINT_PARAMETERS = new SeosObjects<>(EndpointParameters.ENDPOINT_PARAM_TAG);

    /** SEOS Object providing information about the last accessed disabled ADF. */
    public static final SeosObjects<LastAccessedDisabledAdf> LAST_ACCESSED_DISABLED_ADF = new SeosObjects<>(LastAccessedDisabledAdf.LAST_ACCESSED_DISABLED_ADF_TAG);

    /** SEOS Object providing the OTP value. */
    public static final SeosObjects<OtpValue> OTP_VALUE = new SeosObjects<>(Otp.OTP_TAG, Otp.NEXT_OTP_VALUE_SELECTOR);

    /** SEOS Object providing the OTP counter value. */
    public static final SeosObjects<OtpCounter> OTP_COUNTER_VALUE = new SeosObjects<>(Otp.OTP_TAG, Otp.COUNTER_VALUE_SELECTOR);

    /** SEOS Object providing information about the SEOS Hotp. */
    @Deprecated
    public static final SeosObjects<SeosHotp> SEOS_HOTP = new SeosObjects<>(SeosHotp.HOTP_TAG);

    /** SEOS Object providing information about the ADF Changed Flag. */
    public static final SeosObjects<AdfChangedFlag> ADF_CHANGED_FLAG = new SeosObjects<>(AdfChangedFlag.ADF_CHANGED_FLAG);

    private final SeosTag tag;
    private final byte[] selector;

    /**
     * Creates a SEOS object identifying a Keyset for use with the {@code Get Data} command.
     * @param keysetNumber the number identifying the specific keyset to retrieve
     * @return an object identifying a Keyset for use with the {@code Get Data} command.
     */
    public static SeosObjects<KeysetObject> keysetObject(KeyNumber keysetNumber) {
        return new SeosObjects<>(keysetNumber.seosTag());
    }

    /**
     * Creates a SEOS object identifying a data object with the specified tag for use with the {@code Get Data} command.
     * @param tag the tag of the data object
     * @return an object identifying a data object for use with the {@code Get Data} command.
     */
    public static SeosObjects<DataObject> dataObject(SeosTag tag) {
        if (tag.isInSeosReservedRange()) {
            throw new IllegalArgumentException("Proprietary tag range (primitive DF30 - DF7F and constructed FF30 - FF7F) is reserved for internal use");
        }
        return new SeosObjects<>(tag);
    }

    /**
     * Creates a SEOS object identifying a data object with the specified tag and selector for use with the {@code Get Data} command.
     * @param tag the tag of the data object
     * @param selector the selector of the object to retrieve
     * @return an object identifying a data object for use with the {@code Get Data} command.
     */
    public static SeosObjects<DataObject> dataObject(SeosTag tag, byte[] selector) {
        if (tag.isInSeosReservedRange()) {
            throw new IllegalArgumentException("Proprietary tag range (primitive DF30 - DF7F and constructed FF30 - FF7F) is reserved for internal use");
        }
        return new SeosObjects<>(tag, selector);
    }

    SeosObjects(SeosTag tag, byte[] selector) {
        this.tag = tag;
        this.selector = ArrayUtils.copy(selector);
    }

    SeosObjects(SeosTag tag) {
        this(tag, null);
    }

    TagDescriptor tagDescriptor() {
        if (selector == null) {
            return TagDescriptor.taglistObject(tag);
        } else {
            return TagDescriptor.extendedHeaderList(tag, selector);
        }
    }
}
