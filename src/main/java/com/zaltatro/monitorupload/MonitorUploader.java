/*
 * Implements Uploader with an empty body, adding no members of its own.
 */
package com.zaltatro.monitorupload;

public class MonitorUploader implements Uploader {
}
