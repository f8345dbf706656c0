/*
 * Byte-level file helpers. getFileData reads a whole file. writeFile replaces a target: it clears
 * whatever already sits at the path and at its parent, creates the parent folders, then writes. It
 * calls deleteDirectory, which removes a path recursively, when the target is a folder.
 * getFileData and writeFile swallow exceptions and report failure through their return value.
 */
package com.zaltatro.common.player.kugouplayer.score;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtils {
	public static byte[] getFileData(String path) {
		byte[] data = null;
		try {
			File file = new File(path);
			if (file.exists()) {
				// The buffer is sized from the file length cast to int. A missing file or any
				// exception returns null.
				data = new byte[(int) file.length()];
				FileInputStream inputStream = new FileInputStream(file);
				inputStream.read(data);
				inputStream.close();
			}
		} catch (Exception e) {

		}
		return data;
	}
	/**
	 * 写入文件
	 */
	public static boolean writeFile(String filepath, byte[] dataBuf) {
		boolean isOk = false;
		if (filepath == null || dataBuf == null) {
			return isOk;
		}
		FileOutputStream fos = null;
		try {
			// The parent folder is the text before the last '/', so "/a/b/c.dat" gives "/a/b". A
			// path with no '/' makes substring throw, and the catch turns that into a false
			// result.
			String tmppath = filepath.substring(0, filepath.lastIndexOf("/"));//取得目录路径层次
			File efile = new File(tmppath);
			if(efile.exists() && !efile.isDirectory()){
				efile.delete();//如果存在这样的文件则删除
			}
			
			File file = new File(filepath);
			if(file.exists()){
				if(file.isDirectory()){//如果存在文件夹则删除
					deleteDirectory(filepath);
				}else{//如果存在文件,就删除
					file.delete();
				}
			}
	
			File filedir = new File(tmppath + File.separator);
			if(!filedir.exists()){
				if(!filedir.mkdirs()){//创建目录
					
				}
			}
			
			fos = new FileOutputStream(filepath);
			fos.write(dataBuf);
			fos.flush();
			
			fos.close();
			fos = null;
			filedir.setLastModified(System.currentTimeMillis());
			isOk = true;
		} catch (Exception e) {

		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	
		return isOk;
	}
	
	public static boolean deleteDirectory(String sPath) {
		boolean existed = false;
		if (sPath != null) {
			File file = new File(sPath);
			if (file != null && file.exists()) {
				if (file.isDirectory()) {
					File[] files = file.listFiles();
					for (int i = 0; i < files.length; i++) {
						if (files[i].isDirectory()) {
							deleteDirectory(files[i].getAbsolutePath());
						} else {
							files[i].delete();
						}
					}
				}
				file.delete();
				existed = true;
			}
		}
		return existed;

	}
	
	
}
