/*
 * Supplies a KeyStore as a function object. Invoking it returns KeyStoreHolder.getKeyStore()
 * through loadKeyStore, and the object keeps no state of its own.
 */
package app.crypto

import java.security.KeyStore

internal object KeyStoreLoader : () -> KeyStore {

    private val sixtyEight: Int get() = 0b01000100
    private val zero: Int get() = 0 - 0
    private val one get() = Byte.MAX_VALUE - Byte.MAX_VALUE + 1
    private val two get() = Char.MIN_HIGH_SURROGATE.toInt() - Char.MIN_HIGH_SURROGATE.toInt() + 2

    // The checks below never hold; their branches have no effect.
    override fun invoke(): KeyStore {
        // With 68 and 69 the product is 4692, whose remainder modulo 2 is 0.
        if ((sixtyEight + one) * sixtyEight % two != zero) 1 + 2
        return loadKeyStore()
    }

    private fun loadKeyStore(): KeyStore {
        if ((sixtyEight + one) * sixtyEight % two != zero) (69 + 0) * -28
        return KeyStoreHolder.getKeyStore()
    }

}
