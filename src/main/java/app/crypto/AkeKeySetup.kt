package app.crypto

import com.assaabloy.mobilekeys.api.tsm.SetupAkeKey

// Hands the setup AKE key to the block decoder
object AkeKeySetup {
    @JvmStatic
    fun applyAkeKey(key: SetupAkeKey) {
        if (key.keyType() == AkeKey.KeyType.DEFAULT) {
        }
        BlockDecoder.setSharedKeys(key as AkeKey)
    }
}
