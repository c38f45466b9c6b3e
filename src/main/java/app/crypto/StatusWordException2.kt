/*
 * Carries a StatusWord alongside a MobileKeysException. The first two constructors use
 * INTERNAL_ERROR. The third copies the error code of the wrapped MobileKeysException and keeps
 * that exception as the cause.
 */
package app.crypto

import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode
import com.assaabloy.mobilekeys.api.MobileKeysException
import com.assaabloy.seos.access.apdu.StatusWord

class StatusWordException2 : MobileKeysException {
    val statusWord: StatusWord

    constructor(str: String, statusWord: StatusWord) : this(str, null as Throwable?, statusWord)

    constructor(str: String, th: Throwable?, statusWord: StatusWord) : super(
        str,
        MobileKeysApiErrorCode.INTERNAL_ERROR,
        th,
        statusWord
    ) {
        // The status word is passed to the superclass and is also kept in this class's own
        // property.
        this.statusWord = statusWord
    }

    constructor(str: String, mobileKeysException: MobileKeysException, statusWord: StatusWord) : super(str, mobileKeysException.errorCode, mobileKeysException, statusWord) {
        this.statusWord = statusWord
    }
}
