/*
 * Accumulates byte chunks in one file: each appendData call reopens the path, writes and closes
 * it, while clear deletes the file so that later appends start from empty.
 */
package com.baidu.speech.speakerrecognition.utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioFileWriter {
	
	private String filePath;
	private FileOutputStream outputStream = null;
	
	public AudioFileWriter(String filePath)
	{
		this.filePath = filePath;
	}
	
	public void clear()
	{
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
	}
	
	public void appendData(byte[] data)
	{
		try  
		{  
			if(!new File(filePath).getParentFile().exists()){
				new File(filePath).getParentFile().mkdirs();
			}
			// Append mode keeps the bytes from earlier calls instead of truncating the file.
			outputStream = new FileOutputStream(filePath, true);  
			outputStream.write(data);  
			outputStream.close();
		} catch (IOException e) {  
			e.printStackTrace();  
		} finally
		{
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
