package com.zaltatro.common.permission;

/**
 * The permission module's own file provider (authority: package name + ".file.path.share", see
 * FileUris), a separate manifest component from the app's file provider.
 */
public class FileProvider extends android.support.v4.content.FileProvider {
}
