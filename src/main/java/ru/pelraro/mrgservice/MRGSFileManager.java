/*
 * Static file helpers built on java.io. They check that external storage is mounted, copy and
 * delete directory trees recursively, list files by name prefix and extension, and read or write
 * whole files. They also build two app folders: "<external root>/data/<package>/" and "<app
 * dataDir>/Documents/". The context and package name come from MRGService when the class loads.
 * Most failures are printed and reported as false, null, "" or an empty list rather than thrown.
 */
package ru.pelraro.mrgservice;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class MRGSFileManager {

	private static Context _context = MRGService.instance().getContext();
	private static final String _domain = _context.getPackageName();
	
	private static final String _documents = "Documents";
	
	/**
	 * True only when the state is MEDIA_MOUNTED; a read-only mount returns false.
	 */
	public static boolean availableSDCard() {
	    String state = Environment.getExternalStorageState();
	    return state.equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Mirrors directories by creating the destination with a single mkdir, so its parent must
	 * already exist, and recursing into each child. Plain files are copied in 1 KB chunks. Errors
	 * are printed, and the copy stops only for that file.
	 */
	public static void copyFileOrDirectory(File srcFile, File dstFile) {
		
        if (srcFile.isDirectory()) {
                
        	if(!dstFile.exists())
        		dstFile.mkdir();
        	
        	String files[] = srcFile.list();
            
        	int filesLength = srcFile.listFiles().length;
            for (int i = 0; i < filesLength; i++) {
                    File src = new File(srcFile, files[i]);
                    File dest = new File(dstFile, files[i]);
                    copyFileOrDirectory(src, dest);
            }

        } 
        else {
        	try {
	                InputStream in = new FileInputStream(srcFile);
	                OutputStream out = new FileOutputStream(dstFile); 
	
	                byte[] buf = new byte[1024];
	                int len;
	                
	                while ((len = in.read(buf)) > 0) {
	                        out.write(buf, 0, len);
	                }
	                
	                in.close();
	                out.close();
        	}catch (IOException e) {
	        	e.printStackTrace();
        	}
        }
	}
	
	public static boolean createDirs(String filePath) {
		
		// A separator is prepended, so "a/b" is looked up as "/a/b". The call returns true when
		// the path already exists, whether it is a file or a directory.
		File file = new File(File.separator + filePath);
		
		if(!file.exists())
			return file.mkdirs();
		else
			return true;
	}
	
	public static boolean existFile(String pathFile){
		File file = new File(File.separator + pathFile);
		return file.exists();
	}
	
	public static MRGSList getListFilesOfDirectory(final String pathDir) {
		return getListFilesOfDirectory(pathDir, null, null);
	}
	
	/**
	 * A null name or extension means no restriction on that part. For example, "log" with "txt"
	 * accepts "log1.txt" but rejects "log1.txt.bak". Results are full paths.
	 */
	public static MRGSList getListFilesOfDirectory(final String pathDir, final String nameFile, final String extentionFile) {
		FilenameFilter fileNameFilter = new FilenameFilter(){
			
			@Override
		       public boolean accept(File dir, String filename)
		       {
				return 
					(nameFile == null || filename.startsWith(nameFile)) && 
					(extentionFile == null || filename.endsWith("."+extentionFile));
		       }
		       
		};
		
		File[] fileArray = (new File(pathDir)).listFiles(fileNameFilter);
		
		MRGSList files = new MRGSList();
		if(fileArray == null) // null when the folder is missing or cannot be read
			return files;
		
		for(int i=0; i < fileArray.length; i++)
			files.add(fileArray[i].getPath());
		
		return files;
	}
	
	public static String getPastboardPath() {
		if( availableSDCard() ) {
			// The external storage root plus "/data/" plus the package name, with a trailing
			// slash. It returns "" when there is no card or the folder cannot be made.
			String fullPathPastboard = Environment.getExternalStorageDirectory().toString() + "/data/" +  _domain + "/";
			if(createDirs(fullPathPastboard))
				return fullPathPastboard;
			MRGSLog.v("can`t create folder pastboard path");
		}
		else
			MRGSLog.v("can`t find cdcard on this device");
		
	return "";
	
	}
	
	public static  String getWritableAppPath() {
		
	    PackageManager m = _context.getPackageManager();
	    String sPath = _context.getPackageName();
	    PackageInfo pi = null;
		try {
			pi = m.getPackageInfo(sPath, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	    
	    // The app's private data directory. If "Documents/" cannot be created under it, this
	    // directory is returned without a trailing slash.
	    sPath = pi.applicationInfo.dataDir;
	    
		String dir = sPath + "/" + _documents + "/";
		if (createDirs(dir))
			return dir;
		
		return sPath;
	}
	
	
	
	public static byte[] readFile(String pathFile){
		
		byte[] byteData = null;
		// The existence check prefixes a separator, but the file is then opened with the path as
		// given.
		if(existFile(pathFile)){
			
			RandomAccessFile file = null; 
			try {
				file = new RandomAccessFile(pathFile, "r");
			} catch (FileNotFoundException e2) {
				e2.printStackTrace();
				return null;
			}
			
			try {
				// The buffer is sized from the file length cast to int and filled by a single read
				// call.
				byteData = new byte[(int) file.length()];
				file.read(byteData);
				file.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		
		return byteData;
	}
	
	/**
	 * Deletes depth-first, then the folder itself. The result reflects only that final delete.
	 */
	public static boolean removeContentOfDirectory(File folder) {
	    File[] files = folder.listFiles();
	    if(files!=null) { // null when folder is not a directory or cannot be read
	        for(File f: files) {
	            if(f.isDirectory()) {
	            		removeContentOfDirectory(f);
	            } else {
	                f.delete();
	            }
	        }
    }
    return folder.delete();
	} 	
	
	public static boolean removeContentOfDirectory(String path) {
		return removeContentOfDirectory(new File(path));
	}
	
	
	
	/**
	 * Creates or overwrites the file at path. It returns false if opening or writing fails.
	 */
	public static boolean writeFile(final byte[] data, final String path) {
		
		
		FileOutputStream  streamObj = null; 
		try {
			streamObj = new FileOutputStream(path);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return false;
		}
		
		try {
			streamObj.write(data);
			streamObj.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
		 
	}
	
}
