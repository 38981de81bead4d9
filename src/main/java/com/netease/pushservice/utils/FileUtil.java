/*
 * Two file shapes are kept: property files, which are read whole, changed and written back whole,
 * and value lists with one value per line. The synchronized methods take the class lock, so within
 * one process one read-modify-write cannot interleave with another.
 */
package com.netease.pushservice.utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * The push service's data files, kept in one folder on the shared storage: they are the device's,
 * shared by every app that carries the push service (register_domain.dat keys each app by its
 * package name).
 */
public class FileUtil {

	private static final String LOGTAG = LogUtil.makeLogTag(FileUtil.class);

	private static File getFile(String fileName) {
		File dir = new File(Environment.getExternalStorageDirectory(), "netease/pushservice");
		// The folder is made on every access, so a writer never fails on a missing folder; the
		// result is not checked.
		dir.mkdirs();
		return new File(dir, fileName);
	}

	private static Properties load(String fileName) {
		Properties properties = new Properties();
		File file = getFile(fileName);
		// A file not yet written reads as empty properties, not as an error.
		if (file.exists()) {
			try {
				Reader reader = new FileReader(file);
				properties.load(reader);
				reader.close();
			} catch (IOException e) {
				LogUtil.e(LOGTAG, "read file failed --> io exception", e);
			}
		}
		return properties;
	}

	public static synchronized void writeProperty(String fileName, String key, String value) {
		Properties properties = load(fileName);
		properties.setProperty(key, value);
		try {
			// FileWriter truncates the file, so the whole set loaded above is written back and the
			// other keys survive; store also writes a timestamp comment line.
			Writer writer = new FileWriter(getFile(fileName));
			properties.store(writer, null);
			writer.close();
		} catch (IOException e) {
			LogUtil.e(LOGTAG, "write file failed --> io exception", e);
		}
	}

	public static synchronized String getProperty(String fileName, String key) {
		return load(fileName).getProperty(key);
	}

	public static synchronized void writeValue(String fileName, String value) {
		// An empty value is written as a blank line that getValues skips, so it is appended again
		// on every call.
		if (!getValues(fileName).contains(value)) {
			try {
				Writer writer = new FileWriter(getFile(fileName), true);
				writer.write(value + "\n");
				writer.close();
			} catch (IOException e) {
				LogUtil.e(LOGTAG, "write file failed --> io exception", e);
			}
		}
	}

	public static synchronized Set getValues(String fileName) {
		// Duplicate lines collapse into one, and the file's order is lost.
		Set values = new HashSet();
		File file = getFile(fileName);
		if (file.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(file));
				for (String line; (line = reader.readLine()) != null; ) {
					if (line.length() > 0) {
						values.add(line);
					}
				}
				reader.close();
			} catch (IOException e) {
				LogUtil.e(LOGTAG, "read file failed --> io exception", e);
			}
		}
		return values;
	}

	public static boolean dataFileExists(String fileName) {
		return getFile(fileName).exists();
	}

	public static boolean deleteFile(String fileName) {
		return getFile(fileName).delete();
	}
}
