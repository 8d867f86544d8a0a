package com.ixriza.sdk.service.eventbus;

/**
 * Posted when a server config request ends, whether or not the config changed.
 */
public class ServerConfigEvent {
}
