package com.ralmevio.eobject.backend.core.tools.helper;

import com.ralmevio.eobject.core.exception.EObjectCoreException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.compressors.CompressorException;
import org.apache.commons.compress.compressors.CompressorInputStream;
import org.apache.commons.compress.compressors.CompressorStreamFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper to manipulate archive of type .tar .tar.gz .tar.bz2 or .zip
 *
 */
public class ArchiveHelper {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(ArchiveHelper.class);
	
	/**
	 * Uncompress an archive in a destination directory.
	 * @param archiveName : the name of the archive file to manipulate. This is used to check the extension of the archive (.tar .tar.gz .tar.bz2 or .zip)
	 * @param destinationDirectory : the destination directory where the uncompressed archive will be written.
	 * @param is : the archive inputStream that will be uncompressed
	 * @throws IOException :
	 * @throws ArchiveException :
	 * @throws CompressorException :
	 * @throws EObjectCoreException : if extension of the archive is not supported (.tar .tar.gz .tar.bz2 or .zip)
	 */
	public static void uncompressArchive(String archiveName, String destinationDirectory, InputStream is) throws IOException, ArchiveException, CompressorException, EObjectCoreException{
		if(!destinationDirectory.endsWith("/")){
			destinationDirectory += "/";
		}
		// The extension is ".tar.gz" or ".tar.bz2" for compressed tars, otherwise it starts at the
		// last dot, so "v1.2.zip" gives ".zip"; a name without a dot is reported as unsupported.
		String fileExtension = (archiveName.endsWith(".tar.gz") || archiveName.endsWith(".tar.bz2"))
				? archiveName.substring(archiveName.lastIndexOf(".tar."))
				: archiveName.substring(Math.max(archiveName.lastIndexOf('.'), 0));
		InputStream archiveInputStream = is;
		String archiveType = null;
		if(fileExtension.equals(".tar.gz")){
			archiveType = ArchiveStreamFactory.TAR;
			// The gzip or bzip2 layer is fully decompressed into memory first, so the whole tar
			// must fit in the heap.
			archiveInputStream = new ByteArrayInputStream(ArchiveHelper.getBytesForCompressor(CompressorStreamFactory.GZIP, is));
		}else if(fileExtension.equals(".tar.bz2")){
			archiveType = ArchiveStreamFactory.TAR;
			archiveInputStream = new ByteArrayInputStream(ArchiveHelper.getBytesForCompressor(CompressorStreamFactory.BZIP2, is));
		}else if(fileExtension.equals(".tar")){
			archiveType = ArchiveStreamFactory.TAR;
		}else if(fileExtension.equals(".zip")){
			archiveType = ArchiveStreamFactory.ZIP;
		}
		// Reached only for extensions other than the four listed ones.
		if(archiveType == null){
			throw new EObjectCoreException("following extension is not supported : " + fileExtension);
		}
		LOGGER.debug("archive to uncompress have archiveType={}", archiveType);
		ArchiveHelper.uncompress(destinationDirectory, archiveType, archiveInputStream);
	}
	
	/**
	 * Uncompress an archive in a destination directory.
	 * @param destinationDirectory : the destination directory where the uncompressed archive will be written.
	 * @param archiveType : the type of archive to uncompress (see {@link ArchiveStreamFactory})
	 * @param is : the archive inputStream that will be uncompressed
	 * @throws ArchiveException :
	 * @throws IOException :
	 */
	private static void uncompress(String destinationDirectory, String archiveType, InputStream is) throws ArchiveException, IOException{
		ArchiveInputStream ais = new ArchiveStreamFactory().createArchiveInputStream(archiveType, is);
		File baseDirectory = new File(destinationDirectory);
		ArchiveEntry ae = ais.getNextEntry();
		while(ae != null){
			// Directory entries are skipped; parent directories are created on demand from file
			// entries instead.
			if(!ae.isDirectory()){
				File f = new File(destinationDirectory, ae.getName());
				// Entry names are resolved against the canonical destination; a name such as
				// "../x" that escapes it aborts the whole extraction with IOException.
				if(!ArchiveHelper.isInsideDirectory(baseDirectory, f)){
					throw new IOException("archive entry is outside of the destination directory : " + ae.getName());
				}
				if(!f.getParentFile().exists()){
					f.getParentFile().mkdirs();
				}
				try {
					byte[] buf = new byte[1024];
					int read = 0;
					FileOutputStream fos = new FileOutputStream(f);
					try{
						// Reading the archive stream stops at the end of the current entry, so
						// each file gets exactly its entry's bytes.
						while((read = ais.read(buf)) > 0){
							fos.write(buf, 0, read);
							fos.flush();
						}
					}finally{
						fos.close();
					}
				} catch (FileNotFoundException e) {
					LOGGER.warn("following exception was thrown", e);
				}
			}
			ae = ais.getNextEntry();
		}
	}
	
	private static boolean isInsideDirectory(File directory, File file) throws IOException{
		String directoryPath = directory.getCanonicalPath();
		// The trailing separator keeps a sibling like "/dest2" from passing as inside "/dest".
		if(!directoryPath.endsWith(File.separator)){
			directoryPath += File.separator;
		}
		return file.getCanonicalPath().startsWith(directoryPath);
	}
	
	private static byte[] getBytesForCompressor(String compressor, InputStream is) throws CompressorException, IOException{
		CompressorInputStream cis = new CompressorStreamFactory().createCompressorInputStream(compressor, is);
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    byte[] buf = new byte[1024];
	    int read = 0;
	    // A read returning 0 also ends the loop, the same as end of stream.
	    while((read = cis.read(buf)) > 0){
	        baos.write(buf, 0, read);
	    }
	    return baos.toByteArray();
	}
}
