package com.assaabloy.mobilekeys.endpointApi.dto;

/**
 * A CDM session run during setup.
 */
public class RunCdmSession extends SetupCommand {
}
