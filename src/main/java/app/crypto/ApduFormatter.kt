/*
 * Turns APDU commands and responses, given as raw bytes or as parsed objects, into one-line
 * readable descriptions for log output. A command is classified by asking SeosApduFactory for each
 * known command, comparing that template's header with the incoming header, and returning on the
 * first match. The payload is then summarised as hex, as fields of a parsed TLV template, or as a
 * list of object identifiers. A response is summarised by its status word and data length. Each
 * public entry point catches every exception and returns a fallback text, so callers get a string
 * instead of an exception.
 */
package app.crypto

import com.assaabloy.seos.access.internal.util.HexUtils
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.ApduResult
import com.assaabloy.seos.access.apdu.SeosApduFactory
import com.assaabloy.seos.access.apdu.StatusWord
import com.assaabloy.seos.access.domain.Oid
import com.assaabloy.seos.access.domain.SeosInputStream
import com.assaabloy.seos.access.domain.SeosObject
import com.assaabloy.seos.access.domain.SeosTag
import com.assaabloy.seos.access.internal.util.BitOperation
import com.assaabloy.seos.access.util.SeosConstants

import java.io.IOException

import kotlin.jvm.JvmStatic

import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.slf4j.Logger
import org.slf4j.LoggerFactory

object ApduFormatter {
    private val LOG: Logger = LoggerFactory.getLogger(ApduFormatter::class.java)

    /**
     * These fixed arguments are passed to the factory methods only to build template commands.
     * Only the headers of those templates are compared, so the arguments matter only through the
     * header bytes they produce.
     */
    private val ADF_P1 = 0x01.toByte()
    private val ADF_AIDS = emptyArray<ByteArray?>()
    /**
     * This OID has empty content. It is used to build the remove, activate and deactivate
     * templates, whose payload is never compared.
     */
    private val NULL_OID = Oid(byteArrayOf())

    /**
     * This tag and the next one are checked against the first byte of a GET DATA payload. After
     * this tag the first two bytes are skipped before the rest is printed; after the next tag only
     * one byte is skipped.
     */
    private const val TAG_A: Int = 0x5C
    private const val TAG_B = 0x4D

    private val EMPTY = ByteArray(0)

    /**
     * parseMore failures from ApduCommand.parse land in this catch. describeCommand already
     * catches failures in the description step, so they do not reach here.
     */
    @JvmStatic
    fun describeCommandHex(apdu: ByteArray): String {
        try {
            val command = ApduCommand.parse(apdu)
            return describeCommand(command)
        } catch (e: Exception) {
            // The warning logs the hex of the input together with the exception. The returned text
            // joins fixed labels, the exception's class name and the raw hex.
            LOG.warn(usssuu.b041004100410А0410АА("", '\u00db', '\u0000'), HexUtils.toHex(apdu), e)
            return usssuu.b041004100410А0410АА("", '`', '\u0001') + ObjectNames.nameOf(e) +
                    usssuu.b041004100410А0410АА("", '\t', '\u0004') + HexUtils.toHex(apdu) +
                    usssuu.b0410АА04100410АА("", '\u008b', '\u00e6', '\u0001')
        }
    }

    /**
     * Wraps describeCommandBody. Any exception thrown while classifying or formatting, such as a
     * payload that is too short for substring or copyOfRange, becomes the fallback text with the
     * command's hex.
     */
    @JvmStatic
    fun describeCommand(command: ApduCommand): String {
        try {
            return describeCommandBody(command)
        } catch (e: Exception) {
            LOG.warn(usssuu.b041004100410А0410АА("", '\u00ef', '\u0000'), command.toHexString(), e)
            return usssuu.b0410АА04100410АА("", '\u0018', 'Y', '\u0002') + ObjectNames.nameOf(e) +
                    usssuu.b0410АА04100410АА("", '\u00d7', '\u00fc', '\u0001') + command.toHexString() +
                    usssuu.b0410АА04100410АА("", '\u008d', '\u00d1', '\u0001')
        }
    }

    private fun describeCommandBody(command: ApduCommand): String {
        // The combined secure-messaging and chained case must be tested first. Otherwise the
        // chained-only branch would take it and the secure-messaging part of the prefix would be
        // lost.
        val prefix = if (command.usesSecureMessaging() && command.isChained()) {
            usssuu.b041004100410А0410АА("", '\u0091', '\u0003')
        } else if (command.isChained()) {
            usssuu.b041004100410А0410АА("", '\u00a0', '\u0000')
        } else if (command.usesSecureMessaging()) {
            usssuu.b0410АА04100410АА("", '\u0014', 'a', '\u0003')
        } else {
            ""
        }

        // The checks below run in a fixed order, and the first match wins. sameHeader also accepts
        // a match on the first three header bytes alone, so moving a check earlier can let it
        // claim commands that a later template describes.
        val selectApplet = SeosApduFactory.selectAidCommand(SeosConstants.getSeosAppletAid())
        if (sameHeader(selectApplet, command)) {
            return prefix + usssuu.b041004100410А0410АА("", ')', '\u0002') + HexUtils.toHex(command.getData())
        }

        val selectAdf = SeosApduFactory.selectAdfCommand(ADF_P1, ADF_AIDS)
        if (sameHeader(selectAdf, command)) {
            // The payload of a select-ADF command is printed as a list of OIDs.
            return prefix + usssuu.b041004100410А0410АА("", 'o', '\u0001') + describeSeosObjects(command.getData())
        }

        val listAdf = SeosApduFactory.listAdfCommand(false, false)
        if (sameHeader(listAdf, command)) {
            val p2 = command.getHeader()[3]

            // Bits 0 and 1 of P2, as BitOperation numbers them, choose the suffix. Both set gives
            // the first label, only bit 0 the second, only bit 1 the third, and neither gives an
            // empty suffix.
            val withDetail = if (BitOperation.isBitSet(p2, 0) && BitOperation.isBitSet(p2, 1)) {
                usssuu.b041004100410А0410АА("", '\u00df', '\u0002')
            } else if (BitOperation.isBitSet(p2, 0)) {
                usssuu.b041004100410А0410АА("", '\u00cd', '\u0003')
            } else if (BitOperation.isBitSet(p2, 1)) {
                usssuu.b0410АА04100410АА("", '\u0099', '\u00f0', '\u0001')
            } else {
                ""
            }

            return prefix + usssuu.b041004100410А0410АА("", '\u0096', '\u0004') + withDetail
        }

        val selectGlobalAdfWithResponse = SeosApduFactory.selectGlobalAdfWithResponseCommand(ADF_P1)
        if (sameHeader(selectGlobalAdfWithResponse, command)) {
            // Here the prefix is passed as a format argument together with P2, not concatenated in
            // front.
            return usssuu.b041004100410А0410АА("", '\u00e8', '\u0001').format(prefix, command.getHeader()[3])
        }

        val selectGlobalAdf = SeosApduFactory.selectGlobalAdfCommand()
        if (sameHeader(selectGlobalAdf, command)) {
            return prefix + usssuu.b041004100410А0410АА("", '\u00ee', '\u0002')
        }

        val getChallenge = SeosApduFactory.getChallengeCommand(ADF_P1, ByteArray(0))
        if (sameHeader(getChallenge, command)) {
            // A null template covers both a command without data and a payload that
            // AuthTemplate.parse rejects; either way the detail is empty.
            val template = parseTlv(command)
            val templateDescription: String

            if (template == null) {
                templateDescription = ""
            } else if (template.hasTag(AuthTemplate.secondaryTag)) {
                templateDescription = usssuu.b041004100410А0410АА("", '*', '\u0003')
            } else if (template.hasTag(AuthTemplate.alternateTag)) {
                templateDescription = usssuu.b0410АА04100410АА("", '\u0012', '\u00d7', '\u0001')
            } else {
                templateDescription = ""
            }

            val p2 = command.getHeader()[3]

            // The format arguments are the prefix, the template label, P2 and the hex of the whole
            // payload, in that order.
            return usssuu.b041004100410А0410АА("", '(', '\u0002').format(
                prefix,
                templateDescription,
                p2,
                HexUtils.toHex(command.getData()),
            )
        }

        val getData = SeosApduFactory.getDataCommand(EMPTY)
        if (sameHeader(getData, command)) {
            val objectDescription: String
            // hasData guarantees at least one byte, so data[0] is safe to read. With a one-byte
            // payload equal to TAG_A, however, copyOfRange(2, 1) throws, and the fallback text
            // from describeCommand is returned instead.
            if (hasData(command)) {
                val data = command.getData()
                objectDescription = if (data[0] == TAG_A.toByte()) {
                    usssuu.b041004100410А0410АА("", '\u00e3', '\u0001') +
                            HexUtils.toHex(data.copyOfRange(2, data.size))
                } else if (data[0] == TAG_B.toByte()) {
                    // For example, the payload 4D 01 02 matches TAG_B, and the hex of bytes 01 02
                    // is printed.
                    usssuu.b041004100410А0410АА("", '\u0002', '\u0002') +
                            HexUtils.toHex(data.copyOfRange(1, data.size))
                } else {
                    ""
                }
            } else {
                objectDescription = ""
            }

            return prefix + usssuu.b041004100410А0410АА("", '\u009c', '\u0003') + objectDescription
        }

        val putData = SeosApduFactory.putDataCommand()
        if (sameHeader(putData, command)) {
            val seosObject = describeSeosObject(command)

            // describeSeosObject returns an empty string when there is no data or the first object
            // cannot be read. In that case the label is left out as well.
            val description = if (!seosObject.isEmpty()) {
                usssuu.b0410АА04100410АА("", '\u00b4', '|', '\u0001') + seosObject
            } else {
                ""
            }
            return prefix + usssuu.b041004100410А0410АА("", '\u0015', '\u0002') + description
        }

        val amr = SeosApduFactory.amrCommand()
        if (sameHeader(amr, command)) {
            return prefix + usssuu.b041004100410А0410АА("", 'E', '\u0004') + HexUtils.toHex(command.getData())
        }

        val removeApplication = SeosApduFactory.removeApplicationCommand(NULL_OID)
        if (sameHeader(removeApplication, command)) {
            return prefix + usssuu.b0410АА04100410АА("", '\u00e9', '>', '\u0003') +
                    describeSeosObjects(command.getData())
        }

        // The Le byte is shown only when getLe() is not null.
        val getResponse = SeosApduFactory.getResponseCommand(StatusWord.BYTES_REMAINING)
        if (sameHeader(getResponse, command)) {
            val bytes: String
            if (command.getLe() != null) {
                bytes = usssuu.b041004100410А0410АА("", '\u0089', '\u0002').format(command.getLe())
            } else {
                bytes = ""
            }
            return prefix + usssuu.b0410АА04100410АА("", 'G', '\n', '\u0003') + bytes
        }

        // From here on, the activate and deactivate checks use sameHeaderExact. Only a command
        // whose whole header equals the template's header matches these.
        val activateAdf = SeosApduFactory.activateAdfCommand(NULL_OID.seosData(), false)
        if (sameHeaderExact(activateAdf, command)) {
            return prefix + usssuu.b0410АА04100410АА("", '\u00de', '\u00c7', '\u0003') +
                    describeSeosObjects(command.getData())
        }

        val activateGlobal = SeosApduFactory.activateGlobal()
        if (sameHeaderExact(activateGlobal, command)) {
            return prefix + usssuu.b0410АА04100410АА("", '\u00d0', '\u00b0', '\u0001')
        }

        val activateGlobalTarget = SeosApduFactory.activateGlobalOneTime()
        if (sameHeaderExact(activateGlobalTarget, command)) {
            return prefix + usssuu.b041004100410А0410АА("", '7', '\u0003')
        }

        val deactivateAdf = SeosApduFactory.deactivateAdfCommand(NULL_OID.seosData(), false)
        if (sameHeaderExact(deactivateAdf, command)) {
            return prefix + usssuu.b041004100410А0410АА("", '\u0092', '\u0004') +
                    describeSeosObjects(command.getData())
        }

        val deactivateGlobal = SeosApduFactory.deactivateGlobalCommand()
        if (sameHeaderExact(deactivateGlobal, command)) {
            return prefix + usssuu.b041004100410А0410АА("", '\u00a1', '\u0005')
        }

        val ake = SeosApduFactory.akeCommand(ADF_P1)
        if (sameHeader(ake, command)) {
            var result: String?
            val template = parseTlv(command)
            // Both tag 160 (0xA0) and the secondary tag must be present; otherwise the detail is
            // empty.
            if (template == null
                || !template.hasTag(SeosTag(160))
                || !template.hasTag(AuthTemplate.secondaryTag)
            ) {
                result = ""
            } else {
                val authId = template.getTagValue(SeosTag(160))
                val challenge = template.getTagValue(AuthTemplate.secondaryTag)

                // substring(0, 16) keeps the first 16 hex characters of each value. A value whose
                // hex is shorter than that makes substring throw, and describeCommand returns its
                // fallback text.
                result = usssuu.b0410АА04100410АА("", '\u0085', 'o', '\u0002') +
                        HexUtils.toHex(authId).substring(0, 16) +
                        usssuu.b041004100410А0410АА("", '\u00a2', '\u0004') +
                        usssuu.b041004100410А0410АА("", 'H', '\u0002') +
                        HexUtils.toHex(challenge).substring(0, 16) +
                        usssuu.b0410АА04100410АА("", '\u00e2', '\u00df', '\u0002')
            }
            return usssuu.b0410АА04100410АА("", '\u0086', '\u00b6', '\u0003')
                .format(prefix, result, command.getHeader()[3])
        }

        val generalAuthentication = SeosApduFactory.generalAuthenticateEcc(ADF_P1)
        if (sameHeader(generalAuthentication, command)) {
            var result: String?

            val template = parseTlv(command)
            if (template == null) {
                result = ""
            } else if (template.hasTag(AuthTemplate.secondaryTag)) {
                val secondary = template.getTagValue(AuthTemplate.secondaryTag)

                result = (usssuu.b041004100410А0410АА("", '\u0003', '\u0005') +
                        HexUtils.toHex(secondary).substring(0, 16) +
                        usssuu.b0410АА04100410АА("", '\u0003', 'o', '\u0002'))
            } else if (template.hasTag(AuthTemplate.tertiaryTag)) {
                val tertiary = template.getTagValue(AuthTemplate.tertiaryTag)

                result = usssuu.b041004100410А0410АА("", '\u0093', '\u0002') +
                        HexUtils.toHex(tertiary).substring(0, 16) +
                        usssuu.b0410АА04100410АА("", 'x', 'n', '\u0001')
            } else {
                result = ""
            }

            return usssuu.b041004100410А0410АА("", '\u00b0', '\u0002')
                .format(prefix, result, command.getHeader()[3])
        }

        val generalAuthenticationTerminal =
            SeosApduFactory.generalAuthenticateEccTerminalMode(ADF_P1)
        if (sameHeader(generalAuthenticationTerminal, command)) {
            var result: String
            val template = parseTlv(command)

            if (template == null) {
                result = ""
            } else if (usssuu.b041004100410А0410АА("", '\u0005', '\u0000') == HexUtils.toHex(command.getData())) {
                result = usssuu.b041004100410А0410АА("", '\u00ad', '\u0000')
            } else if (template.hasTag(AuthTemplate.secondaryTag)) {
                val secondary = template.getTagValue(AuthTemplate.secondaryTag)

                result = usssuu.b041004100410А0410АА("", '0', '\u0004') +
                        HexUtils.toHex(secondary).substring(0, 16) +
                        usssuu.b041004100410А0410АА("", '\u00b5', '\u0004')
            } else if (template.hasTag(AuthTemplate.tertiaryTag)) {
                val tertiary = template.getTagValue(AuthTemplate.tertiaryTag)

                result = usssuu.b0410АА04100410АА("", '\u00ff', '\b', '\u0003') +
                        HexUtils.toHex(tertiary).substring(0, 16) +
                        usssuu.b0410АА04100410АА("", '\u0013', '\u00e2', '\u0001')
            } else {
                result = ""
            }

            return usssuu.b041004100410А0410АА("", '\u008f', '\u0000')
                .format(prefix, result, command.getHeader()[3])
        }

        val adminSelectAdf = SeosApduFactory.adminSelectAdfCommand(ADF_AIDS)
        if (sameHeader(adminSelectAdf, command)) {
            return prefix + usssuu.b041004100410А0410АА("", 'm', '\u0005') +
                    describeSeosObjects(command.getData())
        }

        val clearFileSystem = SeosApduFactory.clearFileSystemCommand()
        if (sameHeader(clearFileSystem, command)) {
            return prefix + usssuu.b041004100410А0410АА("", '\u000b', '\u0005')
        }

        val initializeFileSystem = SeosApduFactory.initializeFileSystemCommand(ByteArray(0))
        if (sameHeader(initializeFileSystem, command)) {
            return prefix + usssuu.b0410АА04100410АА("", 'K', '\u00af', '\u0002') +
                    HexUtils.toHex(command.getData())
        }

        // No template matched, so the command is printed as a fallback label followed by its full
        // hex.
        return prefix + usssuu.b041004100410А0410АА("", '\u00f9', '\u0003') + command.toHexString()
    }

    /**
     * Returns null when the command has no data or AuthTemplate.parse throws any exception.
     * Callers treat null as "no detail to show".
     */
    private fun parseTlv(command: ApduCommand): AuthTemplate? {
        if (hasData(command)) {
            try {
                return AuthTemplate.parse(command.getData())
            } catch (ignored: Exception) {
            }
        }

        return null
    }

    /**
     * Formats the tag number and the data hex of the first object in the payload, or returns ""
     * when no object can be read.
     */
    private fun describeSeosObject(command: ApduCommand): String {
        val seosObject = parseSeosObject(command)
        if (seosObject != null) {
            return usssuu.b041004100410А0410АА("", '\u0007', '\u0001')
                .format(seosObject.seosTag().tag(), HexUtils.toHex(seosObject.seosData()))
        }

        return ""
    }

    /**
     * Only the first object is read, and any bytes after it are ignored. Only IOException is
     * swallowed here; any other exception propagates to describeCommand's catch.
     */
    private fun parseSeosObject(command: ApduCommand): SeosObject? {
        if (hasData(command)) {
            try {
                return SeosInputStream(command.getData()).readObject()
            } catch (ignored: IOException) {
            }
        }

        return null
    }

    private fun hasData(command: ApduCommand): Boolean {
        // Both a null payload and a zero-length payload count as no data.
        return command.getData() != null && command.getData().isNotEmpty()
    }

    // Matches on the whole header, or on its first three bytes alone.
    private fun sameHeader(s1: ApduCommand, s2: ApduCommand): Boolean {
        // The template is copied with the described command's own secure-messaging and chaining
        // flags. The header comparison therefore checks the copy against a command in the same
        // state.
        val stripState = s1.copyWithoutData(s2.usesSecureMessaging(), s2.isChained())

        val h1 = stripState.getHeader()
        val h2 = s2.getHeader()

        // The three-byte fallback ignores P2, so templates that differ only in P2 cannot be told
        // apart here. Both headers must have at least three bytes.
        return h2.contentEquals(h1) ||
                byteArrayOf(h1[0], h1[1], h1[2])
                    .contentEquals(byteArrayOf(h2[0], h2[1], h2[2]))
    }

    /**
     * There is no partial fallback here, so P2 must match as well.
     */
    private fun sameHeaderExact(s1: ApduCommand, s2: ApduCommand): Boolean {
        val stripState = s1.copyWithoutData(s2.usesSecureMessaging(), s2.isChained())
        return s2.getHeader().contentEquals(stripState.getHeader())
    }

    private fun oidToString(oid: Oid): String {
        return ASN1ObjectIdentifier.getInstance(oid.tlvEncode()).getId()
    }

    private fun describeSeosObjects(data: ByteArray): String {
        try {
            val i = SeosInputStream(data)

            // generateSequence stops at the first null from SeosReadAction. The sequence is lazy,
            // so the reads happen inside joinToString and still within this try block. Objects
            // that are not OIDs are logged and dropped, and the OIDs that remain are joined with
            // the separator.
            return generateSequence(SeosReadAction(i)).mapNotNull { o ->
                if (o is Oid) {
                    oidToString(o)
                } else {
                    LOG.warn(usssuu.b041004100410А0410АА("", '\u008a', '\u0002') + ObjectNames.nameOf(o))
                    null
                }
            }.joinToString(separator = usssuu.b0410АА04100410АА("", '\u00da', '\u0003', '\u0000'))
        } catch (e: IOException) {
            // An IOException at any point replaces the whole list, including OIDs read before the
            // error, with a fixed text.
            LOG.warn(usssuu.b0410АА04100410АА("", '\u00f1', 'b', '\u0002'), e)
            return usssuu.b041004100410А0410АА("", 'g', '\u0000')
        }
    }

    @JvmStatic
    fun describeResultHex(response: ByteArray): String {
        try {
            return describeResult(ApduResult(response))
        } catch (e: Exception) {
            LOG.warn(usssuu.b041004100410А0410АА("", '\u0005', '\u0004'), HexUtils.toHex(response), e)
            return usssuu.b0410АА04100410АА("", '\u00d0', '{', '\u0003') + ObjectNames.nameOf(e) +
                    usssuu.b0410АА04100410АА("", '\u00a8', '\u00b8', '\u0002') + HexUtils.toHex(response) +
                    usssuu.b0410АА04100410АА("", '#', '?', '\u0003')
        }
    }

    @JvmStatic
    fun describeResult(result: ApduResult): String {
        try {
            return formatResponse(result)
        } catch (e: Exception) {
            LOG.warn(usssuu.b041004100410А0410АА("", 'x', '\u0000'), e)
            return usssuu.b041004100410А0410АА("", '\u00aa', '\u0004') + ObjectNames.nameOf(e) +
                    usssuu.b0410АА04100410АА("", 'h', '\u009c', '\u0002')
        }
    }

    private fun formatResponse(result: ApduResult): String {
        val withDataSize: String
        if (result.hasData()) {
            // The data length is formatted into the text; for example, a 12-byte payload passes 12
            // to the format string.
            withDataSize = usssuu.b041004100410А0410АА("", '(', '\u0002').format(result.data().size)
        } else {
            withDataSize = ""
        }

        val statusString = result.status().toString()
        // The status word's toString() is cut between two fixed markers. If either marker is
        // missing, indexOf returns -1, substring throws, and describeResult returns its fallback
        // text.
        val substring = statusString.substring(
            statusString.indexOf(usssuu.b041004100410А0410АА("", '\u001a', '\u0001')),
            statusString.indexOf(usssuu.b0410АА04100410АА("", '\u00ff', 'e', '\u0003')),
        )
        // Two fixed pieces are removed from the slice and a third is replaced, which leaves the
        // readable name of the status word.
        val word = substring
            .replace(usssuu.b0410АА04100410АА("", '\u009d', 'A', '\u0000'), "")
            .replace(usssuu.b041004100410А0410АА("", 'd', '\u0003'), "")
            .replace(
                usssuu.b041004100410А0410АА("", '\u00f2', '\u0001'),
                usssuu.b041004100410А0410АА("", '\u0017', '\u0004'),
            )

        // The status word's hex is appended after its name, and the data-size text goes last.
        val swWord = word + usssuu.b0410АА04100410АА("", '\u00b2', ' ', '\u0002') +
                result.status().toHexString() + usssuu.b041004100410А0410АА("", '\u0090', '\u0001')
        return "$swWord$withDataSize"
    }
}
