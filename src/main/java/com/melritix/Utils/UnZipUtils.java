/*
 * Extracts every entry of a zip archive into a destination directory and recreates the archive's
 * folder layout. Each entry's canonical target path must lie inside the canonical destination
 * root. If one does not, extraction stops with an IOException, and entries written before it stay
 * on disk. Directory entries are created as they appear. Each file entry gets its parent folders
 * made first, because an archive need not list its directories before their files.
 */
package com.melritix.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压zip包
 */
public class UnZipUtils {

	/**
	 * 把zipFile解压到descDir目录下（保持包内的目录结构）
	 */
	public static void unZipFiles(File zipFile, String descDir) throws IOException {
		File destRoot = new File(descDir);
		if (!destRoot.exists()) {
			destRoot.mkdirs();
		}
		ZipFile zip = new ZipFile(zipFile);
		try {
			for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				File target = new File(destRoot, entry.getName());
				// Comparing against the root plus a separator, rather than the bare root, keeps a
				// sibling such as "/out/dir2" from passing for a root of "/out/dir".
				String rootPath = destRoot.getCanonicalPath();
				String targetPath = target.getCanonicalPath();
				if (!targetPath.equals(rootPath) && !targetPath.startsWith(rootPath + File.separator)) {
					throw new IOException("Entry is outside the target directory: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				File parent = target.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				InputStream in = zip.getInputStream(entry);
				// An existing file at the target path is overwritten.
				OutputStream out = new FileOutputStream(target);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					in.close();
					out.close();
				}
			}
		} finally {
			zip.close();
		}
	}
}
