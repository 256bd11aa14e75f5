/*
 * Packs a directory's contents, or a single file, into the zip path given to the constructor.
 * compressExe opens one ZipOutputStream and passes each top-level item to compress. compress
 * recurses into folders and adds "folder/" to the entry name prefix at each level, so entries are
 * stored relative to the source directory, without that directory's own name. Empty folders
 * produce no entry. IOExceptions are caught and printed, not passed to the caller.
 */
package com.melritix.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 把一个目录打成zip包
 */
public class ZipUtils {

	private File zipFile;

	/**
	 * @param zipPath 生成的zip文件路径
	 */
	public ZipUtils(String zipPath) {
		zipFile = new File(zipPath);
	}

	/**
	 * 把srcPathName（目录或单个文件）压缩到zip文件，目录下的文件以相对路径存放
	 */
	public void compressExe(String srcPathName) {
		File src = new File(srcPathName);
		File parent = zipFile.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		ZipOutputStream out = null;
		try {
			out = new ZipOutputStream(new FileOutputStream(zipFile));
			if (src.isDirectory()) {
				// listFiles returns null for an unreadable directory; the zip is then written with
				// no entries.
				File[] files = src.listFiles();
				if (files != null) {
					for (File file : files) {
						compress(file, out, "");
					}
				}
			} else {
				compress(src, out, "");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void compress(File file, ZipOutputStream out, String basedir) throws IOException {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File child : files) {
					// Entry names always use "/" whatever the platform separator, as the zip
					// format expects.
					compress(child, out, basedir + file.getName() + "/");
				}
			}
			return;
		}
		FileInputStream in = new FileInputStream(file);
		try {
			out.putNextEntry(new ZipEntry(basedir + file.getName()));
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.closeEntry();
		} finally {
			in.close();
		}
	}
}
