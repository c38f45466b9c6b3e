/*
 * Holds an ordered list of ApduCommand objects, filled one at a time by add or built at once from
 * hex strings.
 */
package app.crypto;

import com.assaabloy.seos.access.apdu.ApduCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommandSequence {

    private final List<ApduCommand> commands = new ArrayList<ApduCommand>();

    public void add(ApduCommand command) {
        this.commands.add(command);
    }

    public List<ApduCommand> getCommands() {
        // The returned view cannot be modified, but it still reflects later add and clear calls on
        // this sequence.
        return Collections.unmodifiableList(this.commands);
    }

    public static CommandSequence fromHexStrings(List<String> hexCommands) {
        final CommandSequence result = new CommandSequence();

        // Commands are added in the same order as the input strings.
        for (String hex : hexCommands)
            result.add(ApduCommand.parseHexString(hex));

        return result;
    }

    public boolean isEmpty() {
        return this.commands.isEmpty();
    }

    public void clear() {
        this.commands.clear();
    }
}
