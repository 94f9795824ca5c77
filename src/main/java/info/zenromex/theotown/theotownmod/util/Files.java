package info.zenromex.theotown.theotownmod.util;

import android.content.res.Resources;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

public final class Files
{
    /**
     * Closes closeable unless it is null; a failing close is only logged.
     */
    public static void closeQuietly(Closeable closeable)
    {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

	/**
     * Saves bytes from rawResId to result.
     * 
     * @param rawResId
     * @param result
     * @param resources
     * @return If copying was a success
     */
    public static boolean copyFile(int rawResId, File result, Resources resources)
    {
        // Open streams
        try
        {
            InputStream srcStream = resources.openRawResource(rawResId);
            FileOutputStream destStream = null;
            try
            {
            destStream = new FileOutputStream(result);
            
            BufferedInputStream bis = new BufferedInputStream(srcStream);
            BufferedOutputStream bos = new BufferedOutputStream(destStream);
            
            // Copy bytes
            byte[] buffer = new byte[1024 * 512];
            
            int byteCount;
            while ((byteCount = bis.read(buffer)) > 0)
            {
            	bos.write(buffer, 0, byteCount);
            }
            
            bis.close();
            bos.close();
            }
            finally
            {
                srcStream.close();
                if (destStream != null)
                    destStream.close();
            }
            
            if (result.exists() && result.isFile())
            	return true;
        }
        catch (IOException e)
        {
        	e.printStackTrace();
        }
        
        return false;
    }
    
    /**
	 * Copies a file.
	 * 
	 * @param from
	 * @param to
	 * @return If copying was a success
	 */
    public static boolean copyFile(File from, File to)
	{
		try
		{
			FileInputStream fis = new FileInputStream(from);
			FileOutputStream fos = null;
			try
			{
			fos = new FileOutputStream(to);
			
			FileChannel src = fis.getChannel();
			FileChannel dst = fos.getChannel();
			src.transferTo(0, src.size(), dst);
			
			fis.close();
			fos.close();
			}
			finally
			{
				fis.close();
				if (fos != null)
					fos.close();
			}
			
			if (to.exists() && to.isFile())
				return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Reads a text file line by line into a string,
	 * each line terminated by a line break.
	 * If reading fails, null will be returned.
	 * 
	 * @return The content of the file
	 */
	public static String readTextFile(File file)
	{
		try
		{
			StringBuilder bufferedStringFile = new StringBuilder();
			BufferedReader br = new BufferedReader(new FileReader(file));
			try
			{
			
			String line;
			// Every line gets '\n', so the text always ends with one and "\r\n" becomes "\n"; an
			// empty file gives "".
			while ((line = br.readLine()) != null)
				bufferedStringFile.append(line).append('\n');
			
			}
			finally
			{
				br.close();
			}
		
			return bufferedStringFile.toString();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Writes text into a file. Old content will be removed
	 * 
	 * @param file
	 * @param text
	 * @return If writing was a success
	 */
	public static boolean writeTextFile(File file, String text)
	{
		try
		{
			// FileWriter truncates the file and uses the platform default charset. It returns true
			// only after close succeeds.
			BufferedWriter writer = new BufferedWriter(new FileWriter(file));
			try
			{
				writer.write(text);
			}
			finally
			{
				writer.close();
			}
			
			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return false;
	}
}
