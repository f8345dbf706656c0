/*
 * Reads and writes whole text files and deletes directory trees, reporting failures through return
 * values and printed stack traces rather than exceptions.
 */
package com.zaltatro.fanxing.allinone.base.common.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;

public class FileUtils {     
	
	public static String readFile(String path){		
		// An empty path, a missing file and any read error all return an empty string, so callers
		// cannot tell them apart from an empty file.
		String encode = "";
		if (TextUtils.isEmpty(path)) {
			return encode;
		}
		File file = new File(path);
		if(!file.exists()){
			return encode;
		}
		
		String line = null;
		BufferedReader rd = null;
		try {
			rd = new BufferedReader(new FileReader(file));
			StringBuffer sb = new StringBuffer("");                                                     
			while((line = rd.readLine()) != null){ 
				// Every line, including the last, gets a newline, so a file without a trailing
				// newline gains one and \r\n endings come back as \n.
				sb.append(line).append("\n");                             
			}			
			encode = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			encode = "";
		}finally{
			if(rd != null){
				try {
					rd.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}			
		}
		return encode;
	}
	
	public static boolean writeFile(String content, String path){
		boolean isSuc = false;
		try {
			File file = new File(path);
			// mkdir creates only the last missing level; a deeper missing path, or a path with no
			// parent, ends in the catch and returns false.
			File dir = file.getParentFile();
			if (!dir.isDirectory()) {
				dir.mkdir();
			}
			
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path),"utf-8"));
			try {
				bw.write(content);
			    isSuc = true;
			} finally {
				bw.close();				
			}
		} catch (Exception e) {
			isSuc = false;
			e.printStackTrace();
		}		
		return isSuc;		
	}
	
	public static void deleteRecursively(File dir) {
		try {
			if(dir==null || !dir.exists()) {
				return;
			}
			
			if(!dir.isDirectory()) {
				dir.delete();
			} else {
				// A null listing leaves this directory in place; children are removed first
				// because deleting a non-empty directory fails.
				String[] children = dir.list();
				if(children==null) {
					return;
				}
				for (int i = 0; i < children.length; i++) {
					File childFile = new File(dir, children[i]);
					if (childFile.isDirectory()) {
						deleteRecursively(childFile);
					} else {
						childFile.delete();
					}
				}
				dir.delete();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
