/*
 * Keeps a text file of semicolon-separated records, one per line, keyed by the first field.
 * updateCacheData uses readText to collect every line except the given user's, appends the new
 * record, and overwrites the file through writeText. Each user therefore keeps at most one line,
 * and an updated user moves to the end.
 */
package com.bratanor.data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件操作类
 */
public class FileOperater {
	
	public void updateCacheData(String file, String userId,String lastText){
		// A missing file yields "" and an IO error yields null. On null nothing is written; on ""
		// the file is recreated holding only the new record.
		String temp = readText(file , userId);
		if (temp == null)
			return;
		String alltext =temp + lastText ;
		writeText(file, alltext);
	}

	public List<String[]> getUserList(String file) {
  		List<String[]> result = new ArrayList<String[]>();
		FileInputStream fis;
		try {
			fis = new FileInputStream(file);
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
			String temp;
			while (true) {
				temp = reader.readLine();
				// Reading stops at end of file or at the first empty line, so any records after a
				// blank line are not returned. "u1;pw;1" becomes {"u1", "pw", "1"}.
				if (temp == null || temp.equals(""))
					return result;
				String[] s = temp.split(";");
				result.add(s);
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private void writeText(String file ,String data){
		File df = new File(file);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(df, false);
			fos.write((data).getBytes());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 读取全部行，去掉该用户自己的那一行
	private String readText(String file ,String userId){
		FileInputStream fis;
		try {
			fis = new FileInputStream(file);
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
			String temp;
			String result = "";
			while (true) {
				temp = reader.readLine();
				if (temp == null)
					break;
				// The ";" in the prefix makes the match exact on the id: removing user 12 keeps
				// the line starting "123;".
				if (!temp.startsWith(userId + ";"))
					result += temp +  "\n";
			}
			return result;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return "";
	}
}
