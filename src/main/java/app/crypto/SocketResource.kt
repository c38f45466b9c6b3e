/*
 * Carries APDU traffic over a TCP socket as a SeosResource. open connects to the URI's host and
 * port, read takes one chunk of bytes and parses it as an ApduCommand, and write sends an
 * ApduResult's bytes back. One socket and one receive buffer are created at construction and used
 * by every method, so open must run before read or write, and close ends the socket. Stream access
 * and closing go through Socket methods looked up by reflection, and I/O failures are wrapped as
 * SeosResourceException.
 */
package app.crypto

import android.net.Uri

import com.assaabloy.mobilekeys.api.SeosResource
import com.assaabloy.mobilekeys.api.SeosResourceException
import com.assaabloy.mobilekeys.api.network.NetworkParameters
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.ApduResult

import app.util.StringCipher

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.InvocationTargetException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException

class SocketResource(
    private val parameters: NetworkParameters,
    private val uri: Uri,
    bufferSize: Int = 1048576
) : SeosResource {

    /**
     * packetTimeout becomes the read timeout, so a read that waits longer throws
     * SocketTimeoutException, which read wraps.
     */
    private val socket = Socket().apply { soTimeout = parameters.packetTimeout() }
    /**
     * The buffer is reused for every read, so one read returns at most bufferSize bytes (1048576
     * by default).
     */
    private val buffer = ByteArray(bufferSize)

    override fun open() {
        try {
            // A URI without a host makes host!! throw NullPointerException. A URI without a port
            // gives -1, which InetSocketAddress rejects with IllegalArgumentException. Neither
            // error is wrapped.
            socket.connect(
                InetSocketAddress(uri.host!!, uri.port),
                parameters.connectionTimeout()
            )
        } catch (e: Exception) {
            // SocketTimeoutException extends IOException, so the first check already matches it,
            // and any other exception is rethrown unchanged.
            when (e) {
                is IOException, is SocketTimeoutException ->
                    throw SeosResourceException(
                        StringTable.decodeTriple("", '\u009d', '\u001a', '\u0002'), e
                    )
                else -> throw e
            }
        }
    }

    override fun read(): ApduCommand? {
        try {
            // Socket streams are looked up reflectively by method name
            val m = Socket::class.java.getMethod(
                StringCipher.encodeInterned("", '\u00d5', '\u0004')
            )
            val stream = try {
                m.invoke(socket) as InputStream
            } catch (e: InvocationTargetException) {
                throw e.cause!!
            }
            // For example, 12 bytes read parses only buffer[0, 12), and a return of -1 at end of
            // stream yields null.
            val bytesRead = stream.read(buffer)
            return if (bytesRead != -1) ApduCommand.parse(buffer.copyOfRange(0, bytesRead))
            else null
        } catch (e: Exception) {
            when (e) {
                is IOException, is SocketTimeoutException ->
                    throw SeosResourceException(
                        StringTable.decodeSimple("", '\u00de', '\u0005'), e
                    )
                else -> throw e
            }
        }
    }

    override fun write(result: ApduResult) {
        try {
            val m = Socket::class.java.getMethod(
                StringCipher.encodeInterned("", '\u00af', '\u0005')
            )
            val stream = try {
                m.invoke(socket) as OutputStream
            } catch (e: InvocationTargetException) {
                throw e.cause!!
            }
            stream.write(result.toBytes())
        } catch (e: IOException) {
            throw SeosResourceException(
                StringTable.decodeSimple("", '\u00c9', '\u0005'), e
            )
        }
    }

    override fun close() {
        try {
            val m = Socket::class.java.getMethod(
                StringCipher.encodeInterned("", '=', '\u0005')
            )
            try {
                m.invoke(socket)
            } catch (e: InvocationTargetException) {
                throw e.cause!!
            }
        } catch (e: IOException) {
            throw SeosResourceException(
                StringTable.decodeTriple("", '3', 'r', '\u0000'), e
            )
        }
    }
}
