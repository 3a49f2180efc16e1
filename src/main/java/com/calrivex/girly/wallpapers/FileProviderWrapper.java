/*
 * Subclasses the support FileProvider without adding any behaviour.
 */
package com.calrivex.girly.wallpapers;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
