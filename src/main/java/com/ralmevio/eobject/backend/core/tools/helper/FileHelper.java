package com.ralmevio.eobject.backend.core.tools.helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class FileHelper {

	/**
	 * Copies the content of sourceDir into the targetDir
	 * @param sourceDir : the folder to copy
	 * @param targetDir : the result folder of the copy. All content of the sourceDir is copied to this folder
	 * @param overWriteExistingFile set this parameter to true if the copy method must overWrite files existing in targetDir with files having same name from sourceDir. If you set it to false, only files existing only in sourceDir will be copied in the targetDir.
	 * @throws IOException if the target can not be created, in case where the targetDir do not exists and the method can not create the directory
	 * @throws IOException if the source can not be accessed, in case where the sourceDir is not a directory or does not exists
	 */
	public static synchronized void copyDir(String sourceDir, String targetDir, boolean overWriteExistingFile) throws IOException{
		int read = 0;
		File source = new File(sourceDir);
		if(source.exists() && source.isDirectory()){
			File target = new File(targetDir);
			if(!target.exists()){
				if(!target.mkdirs()){
					throw new IOException("can not create directory " + targetDir);
				}
			}
			// Subdirectories recurse with the same overwrite flag; the class-level lock is
			// reentrant so recursion cannot deadlock.
			for (File f : source.listFiles()) {
				if(f.isFile()){
					// With overwrite off, a file already present in the target is left untouched.
					if(overWriteExistingFile || (!overWriteExistingFile && !(new File(targetDir, f.getName())).exists())){
						FileInputStream fis = new FileInputStream(f);
						try{
							
							FileOutputStream fos = new FileOutputStream(new File(targetDir, f.getName()));
							try{
								byte[] buf = new byte[1024];
								while((read = fis.read(buf)) > 0){
									fos.write(buf, 0, read);
									fos.flush();
								}
							}finally{
								fos.close();
							}
						}finally{
							fis.close();
						}
					}
				}else{
					copyDir(f.getAbsolutePath(), (new File(targetDir, f.getName())).getAbsolutePath(), overWriteExistingFile);
				}
			}
		}else{
			throw new IOException("sourceDir is not a directory or does not exist : " + sourceDir);
		}
	}

	/**
	 * Deletes the content (files and directories) of a file or directory
	 * @param fileName : the name of the file or directory to delete
	 */
	public static synchronized void deleteFile(String fileName){
		File file = new File(fileName);
		if(file.isDirectory()){
			// Contents are removed depth-first so the directory is empty before its own delete;
			// delete failures are ignored.
			for (File f : file.listFiles()) {
				if(f.isFile()){
					f.delete();
				}else{
					FileHelper.deleteFile(f.getAbsolutePath());
				}
			}
		}
		file.delete();
	}

	/**
	 * Get the content of a file
	 * 
	 * @param fileName : the name of the file from which we want the content
	 * @return the content of the file
	 * @throws IOException 
	 */
	public static synchronized String getContentOfFile(String fileName) throws IOException{
		StringBuilder strBuilder = new StringBuilder();
		int intRead = 0;
		FileInputStream fis = new FileInputStream(fileName);
		try{
			strBuilder = new StringBuilder();
			while((intRead = fis.read()) != -1){
				// Each byte is cast to a char directly, so only single-byte content such as ASCII
				// reads correctly; multibyte characters come out garbled.
				strBuilder.append((char)intRead);
			}
		}finally{
			fis.close();
		}
		return strBuilder.toString();
	}
	
	/**
	 * Writes the content of a file
	 * 
	 * @param fileName : the name of the file to write
	 * @param content
	 * @throws IOException 
	 */
	public static synchronized void writeContentInFile(String fileName, String content) throws IOException{
		FileOutputStream fos = new FileOutputStream(fileName);
		try{
			// Writes with the platform default charset and truncates any existing file.
			fos.write(content.getBytes());
		}finally{
			fos.close();
		}
	}
	
}
