package ru.pelraro.android.sharedialog;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Utils {
	
	/**
	 * Returns the string of text from the file placed in assets directory of your application.
	 * The filePath must contain a path to your file starting from the assets directory,
	 * for example - "text/my_text_file.txt".
	 *
	 * @param filePath - The path to the file starting from the assets directory
	 * @param context - The application's context
	 * @return The text of the file placed in assets
	 */
	public static String readFileFromAssets(String filePath, Context context){
		String text = "";
		try {
			// Line breaks are dropped when the lines are joined; on IOException the text read so
			// far is returned, or "" if none.
			BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open(filePath),"UTF-8"));
			String line = br.readLine();
			while(line != null){
				text += line;
				line = br.readLine();
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return text;
	}

}
