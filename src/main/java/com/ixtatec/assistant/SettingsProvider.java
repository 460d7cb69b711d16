package com.ixtatec.assistant;

/**
 * The host's settings for the sandbox.
 */
public class SettingsProvider {

    /**
     * The settings the host application creates for the sandbox at its start.
     */
    public static class Settings {
        public Settings() {
        }
    }
}
