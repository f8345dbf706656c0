/*
 * Implements the config interface and holds one anonymous ConfigMarker instance.
 */
package com.zaltatro.sourcemix.config;

public class ConfigHolder implements SDKConfigInterface
{

    SDKConfigInterface.ConfigMarker marker = new ConfigMarker() {
    };


}
