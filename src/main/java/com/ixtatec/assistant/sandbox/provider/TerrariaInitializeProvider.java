/*
 * Subclasses the sandbox InitializeProvider without adding or overriding any members.
 */
package com.ixtatec.assistant.sandbox.provider;

import com.melvabex.sandbox.s.proxy.InitializeProvider;

public class TerrariaInitializeProvider extends InitializeProvider {
}
