package com.assaabloy.mobilekeys.endpointApi.dto;

/**
 * Personalization of the endpoint during setup.
 */
public class Personalize extends SetupCommand {
}
