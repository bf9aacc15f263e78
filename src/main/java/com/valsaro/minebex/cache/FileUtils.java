/*
 * Provides static file helpers for the cache code. They read a file or stream into one string,
 * write a string or stream to a named file inside a directory, create directories, and delete
 * files or directory trees. Methods that take a directory and a name join them as directory +
 * File.separator + name. Reads and writes default to UTF-8, and failures are logged and reported
 * as null or false rather than thrown.
 */
package com.valsaro.minebex.cache;

import android.os.Environment;

import com.valsaro.minebex.utils.Consts;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {

	/**
	 * 判断SD卡是否挂载
	 */
	public static boolean isExternalStorageMounted() {
		// Requires the shared storage state to be exactly MEDIA_MOUNTED, so a read-only mount
		// counts as not mounted.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取SD卡路径
	 */
	public static String getExternalDir() {
		File sdcardDir = null;
		if (isExternalStorageMounted()) {
			sdcardDir = new File(Consts.apkDirPath);
		}
		return (sdcardDir == null) ? "" : sdcardDir.getAbsolutePath();
	}

	public static void deleteFile(String pathDir, String fileName) {
		File file = new File(pathDir + File.separator + fileName);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 读取文件
	 */
	public static String readFile(String pathDir, String fileName) {
		return readFile(pathDir, fileName, "UTF-8");
	}

	/**
	 * 读取文件
	 */
	public static String readFile(String pathDir, String fileName, String encoding) {
		// A missing file gives a null stream; readStream then fails inside its try block and
		// returns null.
		InputStream inputStream = openInputStream(pathDir, fileName);
		return readStream(inputStream, encoding);
	}

	/**
	 * 读取输入流
	 */
	public static String readStream(InputStream inputStream) {
		return readStream(inputStream, "UTF-8");
	}

	/**
	 * 读取输入流，注意编码问题
	 */
	public static String readStream(InputStream inputStream, String encoding) {
		return readStream(inputStream, encoding, false);
	}

	/**
	 * 读取输入流，注意编码问题
	 * 
	 * @param isAddNewLine
	 *            为换行符\n是否添加标记
	 */
	public static String readStream(InputStream inputStream, String encoding,
			boolean isAddNewLine) {

		// Stays null if anything fails, so callers get null rather than a partial string.
		String text = null;

		try {
			BufferedReader buffreader = new BufferedReader(
					new InputStreamReader(inputStream, encoding));

			String line = null;
			StringBuilder sb = new StringBuilder();
			// readLine strips line terminators, so without isAddNewLine the lines are joined
			// directly: "a\nb" becomes "ab", and with the flag it becomes "a\nb\n". An empty
			// stream gives an empty string.
			do {
				line = buffreader.readLine();
				if (line != null) {
					sb.append(line);
					if (isAddNewLine) {
						sb.append("\n");
					}
				}
			} while (line != null);

			text = sb.toString();
			// The reader, and with it the underlying stream, is closed here on the success path;
			// the catch block closes the stream otherwise.
			buffreader.close();
		} catch (Exception e1) {
			e1.printStackTrace();
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e) {

			}
		}
		return text;
	}

	/**
	 * 写文件
	 */
	public static boolean writeFile(String inputText, String pathDir,
			String fileName) {
		return writeFile(inputText, "UTF-8", pathDir, fileName);
	}

	/**
	 * 写文件
	 */
	public static boolean writeFile(String inputText, String encoding,
			String pathDir, String fileName) {

		// Any null argument fails at once, without touching the disk.
		if (inputText == null || pathDir == null || fileName == null) {
			return false;
		}

		File pathFile = new File(pathDir);
		if (!ensureDirectory(pathFile)) {
			return false;
		}

		File file = new File(pathDir + File.separator + fileName);
		FileOutputStream fout = null;
		try {
			if (!file.exists()) {
				file.createNewFile();
			}

			// FileOutputStream truncates an existing file, so the new text fully replaces the old
			// content.
			fout = new FileOutputStream(file);
			byte[] bytes = inputText.getBytes(encoding);
			fout.write(bytes);
			fout.flush();
			fout.close();
			return true;
		} catch (Exception e1) {

			e1.printStackTrace();

			try {
				if (fout != null) {
					fout.close();
				}
			} catch (Exception e) {

			}
			try {
				// On failure the target file is deleted, so no half-written file is left behind;
				// this also removes any earlier content.
				file.delete();
			} catch (Exception e) {

			}
			return false;
		}
	}

	/**
	 * 写入输入流
	 */
	public static boolean writeFile(InputStream inputStream, String pathDir,
			String fileName) {

		if (inputStream == null || pathDir == null || fileName == null) {
			return false;
		}

		File pathFile = new File(pathDir);
		if (!ensureDirectory(pathFile)) {
			return false;
		}

		File file = new File(pathDir + File.separator + fileName);
		FileOutputStream fout = null;
		try {
			if (!file.exists()) {
				file.createNewFile();
			}

			fout = new FileOutputStream(file);

			// Copies one byte at a time until read returns -1 at the end of the stream.
			int c = -1;
			do {
				c = inputStream.read();
				if (c != -1) {
					fout.write(c);
				}
			} while (c != -1);

			// The input stream is closed here when the copy succeeds, and in the catch block
			// otherwise.
			inputStream.close();
			fout.flush();
			fout.close();
			return true;
		} catch (Exception e1) {

			e1.printStackTrace();

			try {
				inputStream.close();
			} catch (Exception e) {

			}
			try {
				if (fout != null) {
					fout.close();
				}
			} catch (Exception e) {

			}
			try {
				file.delete();
			} catch (Exception e) {

			}
			return false;
		}
	}

	/**
	 * 验证目录是否存在，不存在则创建相关目录
	 */
	public static boolean ensureDirectory(File file) {
		// A null file counts as success, and so does an existing directory. Otherwise mkdirs
		// decides, and it fails if a regular file already sits at that path.
		return (file == null || (file.exists() && file.isDirectory())) ? true
				: file.mkdirs();
	}

	/**
	 * 打开输入流
	 */
	public static FileInputStream openInputStream(String pathDir,
			String fileName) {
		return openInputStream(pathDir + File.separator + fileName);
	}

	/**
	 * 打开输入流
	 */
	public static FileInputStream openInputStream(String filePath) {
		File localFile = new File(filePath);
		if (localFile.exists()) {
			try {
				return new FileInputStream(localFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 获取文件名后缀
	 */
	public static String getFileExtension(String source) {
		if (source == null || source.trim().equals("")) {
			return null;
		}

		// Example: "a.b.json" gives "json", "name." gives an empty string, and a string with no
		// dot also gives an empty string; a blank input gives null.
		int iIndex = source.lastIndexOf(".");
		if (iIndex > -1 && iIndex < source.length()) {
			return source.substring(iIndex + 1);
		}
		return "";
	}

	/**
	 * 获取Url中的文件名称 格式：xxxx/aaa.bb
	 */
	public static String getFileName(String url) {
		if (url == null || url.trim().equals("")) {
			return null;
		}

		// Example: "xxxx/aaa.bb" gives "aaa.bb", while a string with no "/" gives an empty string
		// rather than itself.
		int iIndex = url.lastIndexOf("/");
		if (iIndex > -1 && iIndex < url.length()) {
			return url.substring(iIndex + 1);
		}

		return "";
	}

	public static boolean exists(String pathDir, String fileName) {
		File file = new File(pathDir + File.separator + fileName);
		return file.exists();
	}

	public static void deleteDirectory(String strPath) {
		File fileDir = new File(strPath);
		if (fileDir.exists() && fileDir.isDirectory()) {
			// A directory that is already empty on entry is deleted; a non-empty one has its
			// contents removed but is itself kept.
			if (fileDir.listFiles().length == 0) {
				fileDir.delete();
			} else {
				File[] files = fileDir.listFiles();
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						// Subdirectories are emptied first so that the delete on the next line can
						// remove them.
						deleteDirectory(files[i].getAbsolutePath());
					}
					files[i].delete();
				}
			}
		}
	}

	public static void deleteFile(String strPath) {
		File fileDir = new File(strPath);
		if (fileDir.exists()) {
			fileDir.delete();
		}
	}
}
