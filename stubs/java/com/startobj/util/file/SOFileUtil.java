// Stands in for the unavailable startobj utility library (com.startobj.util).
package com.startobj.util.file;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

public class SOFileUtil {

	/** The path of a file in a folder under external storage; the folder is created. */
	public static String obtainFilePath(Context context, String folder, String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		dir.mkdirs();
		return new File(dir, name).getAbsolutePath();
	}

	public static boolean isFileExist(String path) {
		return path != null && new File(path).isFile();
	}

	public static String readFileSdcardFile(String path) throws IOException {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	public static void writeFileSdcardFile(String path, String data, boolean append) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		OutputStream out = new FileOutputStream(file, append);
		try {
			out.write((data == null ? "" : data).getBytes(StandardCharsets.UTF_8));
		} finally {
			out.close();
		}
	}

	public static boolean deleteFile(String path) {
		return path != null && new File(path).delete();
	}

	/** The text of an asset file, or "" when there is none. */
	public static String getFromAssets(Context context, String name) {
		try {
			InputStream in = context.getAssets().open(name);
			try {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return "";
		}
	}

	/** A reversible encoding for the account file: Base64 of the UTF-8 bytes. */
	public static String encrypt(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String decrypt(String text) {
		return new String(Base64.getDecoder().decode(text.trim()), StandardCharsets.UTF_8);
	}
}
