/*
 * Detects a file's character set and prints the file's text. getJavaEncode looks up the detector's
 * result index in Encoding.javaname to get a Java charset name. readFile decodes the file with
 * that name and falls back to UTF8 when the name is null or empty.
 */
package com.zalnolin.yinyuehui.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class EncodingDetect {

	public static String getJavaEncode(String filePath) {
		BytesEncodingDetect detector = new BytesEncodingDetect();
		return Encoding.javaname[detector.detectEncoding(new File(filePath))];
	}

	/**
	 * 文件编码
	 */
	public static void main(String[] args) {
		String filePath = "E:/PWCP_ANM_ARQC_S99_EAIR_ANM_L88_P9_20100126150002424.xml";
		String fileEncode = getJavaEncode(filePath);
		System.out.println(fileEncode);
		readFile(filePath, fileEncode);

	}

	public static void readFile(String fileName, String fileEncode) {
		try {
			if (fileEncode == null || "".equals(fileEncode)) {
				fileEncode = "UTF8";
			}
			InputStreamReader in = new InputStreamReader(new FileInputStream(
					fileName), fileEncode);
			BufferedReader reader = new BufferedReader(in);
			String line = null;
			int i = 1;
			while ((line = reader.readLine()) != null) {
				// Printing stops at the first blank or whitespace-only line, so nothing after it
				// is shown.
				if (line.trim().length() <= 0) {
					break;
				}
				if (i == 1) {
					// Only the first line loses its first character; a blank first line ends the
					// loop before this point.
					line = line.substring(1);
					i++;
				}
				System.out.println(line);
			}
			reader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
