package net.dalnenix.lst.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Helpers for files in the app's private files directory.
 */
public class FileUtil {
    /******************* Function to check if file is present ************************/

    public static boolean isFilePresent(Context context, String filename) {
        // Built from getFilesDir(), the same directory that openFileInput and openFileOutput use,
        // so this check matches what read() and create() touch.
        String path = context.getFilesDir().getAbsolutePath() + "/" + filename;
        //create the File object from the  String filepath
        File file = new File(path);

        if (file.exists()) {

            return true;
        } else {

            return false;
        }
    }

    /****************** Function to read from file ********************/
    public static String read(Context context, String filename) {
        try {
            //open the file with name file
            FileInputStream fis = context.openFileInput(filename);
            //in order to be able to read convert inputstream to inputstreamreader
            InputStreamReader isr = new InputStreamReader(fis);
            //go to each row
            BufferedReader bufferedReader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine strips line breaks, so the lines are joined directly, which JSON parsing
            // tolerates.
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (FileNotFoundException fileNotFound) {
            // Returns null when the file is missing or unreadable.
            return null;
        } catch (IOException ioException) {
            return null;
        }
    }

    /***************** Function to create file and write on the file ********************/
    public static boolean create(Context context, String name, String body) {
        try {
            FileOutputStream fos = context.openFileOutput(name, Context.MODE_PRIVATE);
            // With a null body the file is still opened and truncated, so it ends up empty.
            if (body != null) {
                //make string to bytes
                fos.write(body.getBytes());
            }
            fos.close();
            return true;
        } catch (FileNotFoundException fileNotFound) {
            return false;
        } catch (IOException ioException) {
            return false;
        }
    }
}
