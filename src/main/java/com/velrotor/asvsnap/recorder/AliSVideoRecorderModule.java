/*
 * Declares an empty uni-app module with no script methods of its own.
 */
package com.velrotor.asvsnap.recorder;

import io.dcloud.feature.uniapp.common.UniModule;

public class AliSVideoRecorderModule extends UniModule {
}
