package com.ixtatec.assistant.sandbox;

import android.content.pm.PackageInfo;

/**
 * A package info that stands for a package with no data, so it has no label.
 */
public class EmptyPackageInfo extends PackageInfo {
}
