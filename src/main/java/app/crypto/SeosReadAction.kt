/*
 * Wraps a SEOS input stream as a function; each call reads one object.
 */
package app.crypto

import com.assaabloy.seos.access.domain.SeosInputStream
import com.assaabloy.seos.access.domain.SeosObject

class SeosReadAction(private val stream: SeosInputStream) : () -> SeosObject {
    override fun invoke() = stream.readObject()
}
