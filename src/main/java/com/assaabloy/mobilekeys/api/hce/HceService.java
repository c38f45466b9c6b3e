/*
 * Empty HCE service whose behaviour is all inherited from ApduService.
 */
package com.assaabloy.mobilekeys.api.hce;

import android.annotation.TargetApi;

import app.crypto.ApduService;

@TargetApi(19)
public final class HceService extends ApduService {
}
