/*
 * Adds no members, giving ChannelState a distinct type for callers to accept.
 */
package app.crypto;

public interface PublicKey extends ChannelState
{
}
