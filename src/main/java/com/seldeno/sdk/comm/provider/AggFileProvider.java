package com.seldeno.sdk.comm.provider;

import androidx.core.content.FileProvider;

/**
 * FileProvider for the downloaded APKs and cached videos (authority: package name + ".AggFileProvider")
 */
public class AggFileProvider extends FileProvider {
}
