package app.crypto;

import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;

import java.util.List;
import java.util.Queue;

import org.jetbrains.annotations.NotNull;

public interface SessionProvider {
    @NotNull
    CommandProcessor createSession();

    @NotNull
    CommandProcessor createSessionWithProperties(@NotNull MobileKeysCallback callback, @NotNull ConnectionInfo connectionInfo, @NotNull EndpointConfig endpointConfig, @NotNull SessionSettings settings, @NotNull Queue<CredentialKey> pendingCommands, @NotNull List<? extends ApplicationProperty> properties);
}
