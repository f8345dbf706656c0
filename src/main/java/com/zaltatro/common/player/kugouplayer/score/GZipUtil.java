/*
 * Decompresses a gzip byte array in memory, reading 256-byte chunks until the stream reports its
 * end with -1.
 */
package com.zaltatro.common.player.kugouplayer.score;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class GZipUtil
{
	/**
	 * 解压GZip压缩的内容
	 */
	public static byte[] ungzip(final byte[] content) throws IOException
	{
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		ByteArrayInputStream byteIn = new ByteArrayInputStream(content);
		GZIPInputStream gin = new GZIPInputStream(byteIn);
		final byte[] cache = new byte[256];
		int len;
		while ((len = gin.read(cache)) >= 0)
		{
			byteArrayOutputStream.write(cache, 0, len);
		}
		// The output is decoded into a String and re-encoded with the platform default charset
		// before it is returned.
		return byteArrayOutputStream.toString().getBytes();

	}
}
