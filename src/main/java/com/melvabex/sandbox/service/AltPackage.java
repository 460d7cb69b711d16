package com.melvabex.sandbox.service;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * One package installed in a sandbox user, as the host syncs it to the stub processes: whether it
 * is a plugin, whether it has its own native libraries, component switches and installer.
 */
public class AltPackage implements Serializable {
    public String packageName;
    public boolean isPlugin;
    public boolean customLibraries;
    public Map<String, Boolean> componentStatus = new HashMap<>();
    public Set<String> disableStaticComponents = new HashSet<>();
    public String installer;
}
