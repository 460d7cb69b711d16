package com.melvabex.sandbox.job.service;

/**
 * The host application as the sandbox runtime reads it at the host's start: its settings and
 * options for the sandbox, and the authority prefix of the sandbox's providers.
 */
public interface HostApplication {
    Object getHostSetting();

    String getProviderAuthorityPrefix();

    Object getHostOption();
}
