package app.crypto;

import com.assaabloy.mobilekeys.endpointApi.dto.AkeCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.Personalize;
import com.assaabloy.mobilekeys.endpointApi.dto.PollForMoreData;
import com.assaabloy.mobilekeys.endpointApi.dto.RunCdmSession;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommandType;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

public class SetupCommandParser {
    private static final String lookupKey;
    private static final Map<SetupCommandType, Class<? extends SetupCommand>> commandTypes;

    static {
        lookupKey = StringTable.decodeSimple("", 'W', '\u0004');
        commandTypes = new HashMap<>();
        commandTypes.put(SetupCommandType.PERSONALIZE, Personalize.class);
        commandTypes.put(SetupCommandType.CDM, RunCdmSession.class);
        commandTypes.put(SetupCommandType.POLL, PollForMoreData.class);
        commandTypes.put(SetupCommandType.AKE, AkeCommand.class);
    }

    public static SetupCommand parse2(String json) {
        SetupCommandType type = parseType(json);
        Class<? extends SetupCommand> cls = commandTypes.get(type);
        if (cls != null) {
            return new Gson().fromJson(json, cls);
        }
        throw new IllegalArgumentException(StringTable.decodeTriple("", 'Y', '\u00be', '\u0003') + type);
    }

    private static SetupCommandType parseType(String json) {
        return SetupCommandType.valueOf(new JsonParser().parse(json).getAsJsonObject().get(StringTable.decodeSimple("", '\u008b', '\u0005')).getAsString());
    }
}
