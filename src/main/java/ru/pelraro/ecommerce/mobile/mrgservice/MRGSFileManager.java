package ru.pelraro.ecommerce.mobile.mrgservice;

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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Работа с файлами и дирекотриях
 */
class MRGSFileManager {

    /**
     * Папка  в которой сохраняются все данные
     */
    private static final String _documents = "Documents";


    /**
     * Проверяет доступноть SD карты
     *
     * @return true если SD карта доступна
     */
    public static boolean availableSDCard() {
        // Only the fully mounted read-write state counts; read-only media returns false.
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }


    /**
     * Возврашает путь к рабочей диреторий приложения
     * @return путь к рабочей диреторий приложения (на примере /data/data/package.name/Documents/)
     */
    public static String getWritableAppPath() {
        Context context = Service.instance().getContext();
        return getWritableAppPath(context);
    }
    
    
    /**
     * Возвращает путь к рабочей диреторий приложения
     * @param context - это объект контекста приложения
     * @return путь к рабочей диреторий приложения (на примере /data/data/package.name/Documents/)
     */
	public static String getWritableAppPath(@NotNull Context context) {
		// create dir Documents if no exist
		PackageManager packageManager = context.getPackageManager();
		// The package name stands in for the base path until the data directory is found; if the
		// lookup fails, the relative package name becomes the base.
		String basePath = context.getPackageName();
		try {
		    PackageInfo packageInfo = packageManager.getPackageInfo(basePath, 0);
		    // The data directory gets a trailing slash so the folder names appended below form a
		    // valid path.
		    basePath = packageInfo.applicationInfo.dataDir + "/";
		} catch (PackageManager.NameNotFoundException e) {
            CustomLog.error(e);
        }
		String filePath = basePath + _documents + "/";
		
		// If Documents cannot be made, the base path itself is returned, so callers always get a
		// path ending in a slash.
		if (!createDirs(filePath)) {
			// if the directory could not be created, use root directory
			filePath = basePath;
		}
		return filePath;
	}

    /**
     * Возвращает папку с сервисными настройками сервиса
     *
     * @return путь к папке с сервисными настройками сервиса
     */
    public static String getPastboardPath() {
        // The result depends on getWritableAppPath ending in a slash, either the Documents folder
        // or the base path.
        String path = getWritableAppPath() + "mrgservice/";
        if (!existFile(path)) {
            // A failure to create the folder is ignored; the path is returned either way.
            createDirs(path);
        }
        return path;
    }

    /**
     * Проверяет существует ли путь
     *
     * @param path - путь для проверки
     * @return true если путь существует.
     */
    public static boolean existFile(String path) {
        // A separator is prefixed, so an absolute path gains a double slash, which File collapses,
        // and a relative path becomes rooted at "/".
        File f = new File(File.separator + path);
        return f.exists();
    } //existFile(String path)

    /**
     * Создает директории по пути
     *
     * @param path - путь для дирекотрий
     * @return true если директория была создана.
     */
    public static boolean createDirs(String path) {
        boolean created;
        // The same separator prefix as in existFile, so both methods resolve a path the same way.
        File f = new File(File.separator + path);
        if (!f.exists()) {
            created = f.mkdirs();
        } else {
            // An existing path counts as success even if it is a plain file, not a directory.
            created = true;
        }
        return created;
    } //createDirs(String path)

    /**
     * Запись данных в файл
     *
     * @param data     - данные для записи в файл
     * @param filePath - путь к файлу
     * @return true если данные успешно записаны в файл.
     */
    public static boolean writeFile(byte[] data, String filePath) {
        boolean result = false;
        FileOutputStream out;
        try {
            // An existing file is overwritten, not appended to. A missing parent directory ends up
            // here and returns false.
            out = new FileOutputStream(filePath);
        } catch (FileNotFoundException e2) {
            CustomLog.error(e2);
            return result;
        }
        // try to write into the file
        try {
            out.write(data);
            // The stream is closed only after a successful write; if write throws, it stays open.
            out.close();
            result = true;
        } catch (IOException e) {
            CustomLog.error(e);
        }
        return result;
    } //writeFile(byte[] data, String filePath)

    /**
     * Чтение данных из файла
     *
     * @param filePath - путь к файлу
     * @return данные в виде массива байтов.
     */
    @Nullable
    public static byte[] readFile(String filePath) {
        // fast return if file doesn't exist
        if (!MRGSFileManager.existFile(filePath)) {
            // The check goes through existFile, which prefixes a separator, while the read below
            // uses the path as given, so a relative path can pass one and fail the other.
            return null;
        }

        RandomAccessFile reader;
        byte[] out = null;

        try {
            reader = new RandomAccessFile(filePath, "r");
            // The length is cast to int, so files over 2 GB wrap around and break the allocation.
            int size = (int) reader.length();
            out = new byte[size];
            // A single read may fill less than the whole buffer; the return count is not checked.
            reader.read(out);
            reader.close();
        } catch (FileNotFoundException e) {
            CustomLog.error(e);
        } catch (IOException e) {
            CustomLog.error(e);
        }
        // This is null only if opening failed; an I/O error after allocation returns a buffer that
        // may be zero-filled or partly read.
        return out;
    } //readFile(String filePath)

    /**
     * Возвращает лист файлов в папке по маске либо без
     *
     * @param path         - путь к папке
     * @param filterName - первые буквы имен файлов
     * @param filterExt  - расширение
     * @return лист содержимого папки.
     */
    @NotNull
    public static CustomList getListFilesOfDirectory(String path, @Nullable final String filterName, @Nullable final String filterExt) {
        CustomList out;
        // path is folder
        File fDir = new File(path);

        // read files and fill array by pathes
        File[] arrFiles = fDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, @NotNull String name) {
                // Both filters are optional and combine with AND. An extension is matched with its
                // dot, so "json" matches "a.json" but not "ajson".
                return (filterName == null || name.startsWith(filterName)) &&
                        (filterExt == null || name.endsWith("." + filterExt));
            }
        });
        out = new CustomList();
        // listFiles returns null if the path is not a readable directory
        if (arrFiles == null) {
            // A missing or unreadable directory gives an empty list, never null.
            return out;
        }
        for (File arrFile : arrFiles) {
            out.add(arrFile.getPath());
        }

        return out;
    } //getListFilesOfDirectory(String path, String filterName, String filterExt)

    /**
     * Возвращает лист файлов в папке
     *
     * @param path - путь к папке
     * @return лист содержимого папки.
     */
    @NotNull
    public static CustomList getListFilesOfDirectory(String path) {
        return getListFilesOfDirectory(path, null, null);
    } //getListFilesOfDirectory(String path)

    /**
     * Удаляет данные и файлы в деректории
     *
     * @param folder - путь к папке
     * @return true если данные успешно удалены.
     */
    public static boolean removeContentOfDirectory(String folder) {
        return removeContentOfDirectory(new File(folder));
    } //removeContentOfDirectory(String folder)

    /**
     * Удаляет данные и файлы в деректории
     *
     * @param folder - объект директорий
     * @return true если данные успешно удалены.
     */
    private static boolean removeContentOfDirectory(@NotNull File folder) {
        File[] files = folder.listFiles();
        if (files != null) { // null if not a directory or on I/O error
            for (File f : files) {
                if (f.isDirectory()) {
                    // The recursion deletes each subdirectory too, since the recursive call ends
                    // with folder.delete().
                    removeContentOfDirectory(f);
                } else {
                    f.delete();
                }
            }
        }
        // This succeeds only if every child was removed. Failures of single files are not
        // reported, so false is the only sign of partial removal.
        return folder.delete();
    } //removeContentOfDirectory(File folder)

    /**
     * Копирует данные по одному пути на другой
     *
     * @param sourceLocation - путь источика
     * @param targetLocation - путь назначения
     */
    public static void copyFileOrDirectory(@NotNull File sourceLocation, @NotNull File targetLocation) {
        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                // mkdir makes only one level, so the target's parent must already exist.
                targetLocation.mkdir();
            }

            String[] children = sourceLocation.list();
			  // The children are indexed from list() while the loop is bounded by listFiles(); the
			  // two calls are separate snapshots and must match in length.
			  File[] listFile = sourceLocation.listFiles();
		    
			  if (listFile != null)
			      for (int i = 0; i < listFile.length; i++)
            copyFileOrDirectory(
                    new File(sourceLocation, children[i]),
                    new File(targetLocation, children[i]));
        } else {
            InputStream in;
            OutputStream out;
            try {
                in = new FileInputStream(sourceLocation);
                out = new FileOutputStream(targetLocation);

                // copy the contents
                byte[] buf = new byte[1024];
                int len;
                // A read of 0 bytes also ends the loop; an InputStream read returns -1 at end of
                // file.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                // The streams are closed only on success; on an exception both stay open.
                out.close();
            } catch (IOException e) {
                CustomLog.error(e);
            }
        }
    } //copyFileOrDirectory(File sourceLocation, File targetLocation)
	
} //Class
