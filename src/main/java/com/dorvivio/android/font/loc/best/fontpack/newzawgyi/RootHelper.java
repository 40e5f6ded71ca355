/*
 * Replaces the system UI fonts on a rooted Android device by running shell commands through su,
 * and keeps copies of bundled and current fonts on local storage. backup() copies the app's
 * "fonts" and "original" assets into two private folders and copies the current system fonts to an
 * external folder. installFont() then writes a chosen private copy over DroidSans.ttf and
 * Roboto-Regular.ttf in /system/fonts. Each shell step goes through the nested SH wrapper, which
 * returns a CommandResult with exit code, stdout and stderr. installFont only finds its source
 * files after backup() has filled the private folders.
 */
package com.dorvivio.android.font.loc.best.fontpack.newzawgyi;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

public class RootHelper {

	private static final String TAG = "com.dorvivio.android.font.loc.best.fontpack.newzawgyi.root";

	public Context ctx = null;
	/**
	 * Stays null until canSU first runs "id" through su, then holds whether that exit code was 0.
	 */
	private Boolean can_su = null;
	public SH sh=null;
	public SH su=null;
	
    public RootHelper(Context ctx) {
    		this.ctx=ctx;
        	sh = new SH("sh");
        	su = new SH("su");
    }
    
    public boolean canSU() {
        return canSU(false);
    }
    /**
     * Without force_check the cached answer is reused. If su cannot be started, run returns null,
     * so exit_value stays null and the check yields false.
     */
    public boolean canSU(boolean force_check) {
        if (can_su == null || force_check) {
            CommandResult r = su.runWaitFor("id");
            StringBuilder out = new StringBuilder();
            if(r.stdout!=null)out.append(r.stdout).append(" ; ");
            if(r.stderr!=null)out.append(r.stderr);
            Log.v(TAG, "canSU() su["+r.exit_value+"]: "+out);
            can_su = r.success();
        }
        return can_su;
    }
    /**
     * Falls back to the plain shell when the su probe failed.
     */
    public SH suOrSH() {
        return canSU() ? su : sh;
    }

    public class CommandResult {

    		public final String stdout;
    		public final String stderr;
        public final Integer exit_value;

        CommandResult(Integer exit_value_in, String stdout_in, String stderr_in) {
            exit_value = exit_value_in;
            stdout = stdout_in;
            stderr = stderr_in;
        }
        CommandResult(Integer exit_value_in) {
            this(exit_value_in, null, null);
        }

        /**
         * A null exit value counts as failure, as does any nonzero code. A null comes from a shell
         * that never started or a wait that was interrupted.
         */
        public boolean success() {
            return exit_value!=null && exit_value==0;
        }
    }
    public class SH {
		private String SHELL = "sh";
    	public SH(String SHELL_in) {
    		SHELL=SHELL_in;
    	}

		/**
		 * The command is sent as "exec <s>", so the shell replaces itself and the process exit
		 * code is the command's own. s is pasted into the shell line as is, so a ">" in it becomes
		 * a shell redirection. Returns null if the shell cannot be started or written to.
		 */
		public Process run(String s) {
			Process process = null;
			try {
				process = Runtime.getRuntime().exec(SHELL);
				DataOutputStream toProcess = new DataOutputStream(process.getOutputStream());
				toProcess.writeBytes("exec " + s + "\n");
				toProcess.flush();
			} catch(Exception e) {
			    Log.e(TAG, "Exception while trying to run: '" + s + "' " + e.getMessage());
				process=null;
			}
			return process;
		}
		/**
		 * Reads lines only while available() reports buffered bytes, joining them with "\n", then
		 * closes the stream. Returns null when nothing is available on the first check.
		 */
		private String getStreamLines(InputStream is) {
			String out=null;
			StringBuffer buffer=null;
			DataInputStream dis = new DataInputStream(is);
			
			try {
			if(dis.available() > 0) {
					buffer=new StringBuffer(dis.readLine());
					while(dis.available() > 0) buffer.append("\n").append(dis.readLine()); 
	    		}
				dis.close();
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}
			if(buffer!=null) out = buffer.toString();
    		return out;
		}
    	/**
    	 * Waits for exit before reading stdout and then stderr. If the wait is interrupted, the
    	 * streams are not read and exit_value stays null, so success() is false.
    	 */
    	public CommandResult runWaitFor(String s) {
    		Process process = run(s);
    		Integer exit_value=null;
    		String stdout=null;
    		String stderr=null;
    		if(process!=null) {
	    		try {
					exit_value=process.waitFor();
					
					stdout=getStreamLines(process.getInputStream());
					stderr=getStreamLines(process.getErrorStream());
					// Releases the process and its pipes, the shell's input among them.
					process.destroy();
				} catch (InterruptedException e) {
					Log.e(TAG, "runWaitFor " + e.toString());
				} catch (NullPointerException e) {
				    Log.e(TAG, "runWaitFor " + e.toString());
				}
    		}
    		return new CommandResult(exit_value,stdout,stderr);
    	}
    }

	/**
	 * A name containing "DroidSans" restores the stock copies from originaltmp to both system
	 * names. Any other name writes that one font from tmp to both names. Both replacements always
	 * run, and &= makes the result true only if both succeed.
	 */
	public boolean installFont(String font) {
		String partition=getSystemPartion();
		if(partition==null) {
			Log.w(TAG,"Cannot find out which partion is mounted on /system");
		return false;
		}
	    if (font.contains("DroidSans")) {
			boolean result = replaceSystemFont(getOrinalTmpFontFolder()+ "/DroidSans.ttf","/system/fonts/DroidSans.ttf");
			result &= replaceSystemFont(getOrinalTmpFontFolder()+ "/Roboto-Regular.ttf","/system/fonts/Roboto-Regular.ttf");
			return result;
		}
	else
	{
		boolean result = replaceSystemFont(getTmpFontFolder()+ "/" + font,"/system/fonts/DroidSans.ttf");
		result &= replaceSystemFont(getTmpFontFolder()+ "/" + font,"/system/fonts/Roboto-Regular.ttf");
		return result;
	}
	}
	/**
	 * Runs four steps in order: remount /system rw, cat the source over the target, chmod, then
	 * remount ro. Each of the first three retries once, and a second failure throws through check
	 * into the outer catch. When the target does not already exist as a file, only the remounts
	 * run and true can still be returned.
	 */
	private boolean replaceSystemFont(String fontLocation, String systemFont) {
		boolean result=false;
		StringBuilder sb=new StringBuilder(); 		
		File srcFile = new File(fontLocation);
		if(!srcFile.isFile()) {			
			Log.d("-----1.000", "Not file..."+srcFile.toString());
			return result;
		}
		String partition=null;
		try {
			partition=getSystemPartion();
			
		        String cc="mount -o remount,rw " + partition + " /system";
		        sb.append(cc).append("\n");
				Log.d("-----1", cc);
				
				if(!su.runWaitFor(cc).success()){
					check(su.runWaitFor(cc));
				}
				
			    File fontFile = new File(systemFont);
				Log.d("-----1.2", fontFile.toString());
			    if (fontFile.isFile()) {
			        // The redirection truncates the existing system file and writes into it as
			        // root, so no new file is created.
			        cc = "cat " + fontLocation + " > " + systemFont;
			        sb.append(cc).append("\n");
					Log.d("-----2", cc);
					if(!su.runWaitFor(cc).success()){
						check(su.runWaitFor(cc));
					}
					
			        // 644 gives the owner read-write access and everyone else read access.
			        cc = "chmod 644  " + systemFont;
			        sb.append(cc).append("\n");
					Log.d("-----3", cc);
					if(!su.runWaitFor(cc).success()){
						check(su.runWaitFor(cc));
					}
					
			    }
	
			    try {
			    	// A failed read-only remount returns false even though the font has already
			    	// been written.
			    	cc = "mount -o remount,ro " + partition + " /system";
			        sb.append(cc).append("\n");
					Log.d("-----5", cc);
					check(su.runWaitFor(cc));
				} catch (Exception ex) {
					Log.w(TAG, "Cannot mount /system ro :(", ex);
					return result;
				}	
		} catch (Exception e) {
			Log.w(TAG, e.getMessage());
			// A failed step must not leave /system mounted read-write.
			su.runWaitFor("mount -o remount,ro " + partition + " /system");
			return result;
		}
	    result=true;
		Log.d("-----", sb.toString());
		return result;
	}
	
	/**
	 * Group 1 is the first run of non-space characters on a line that has "/system" followed by
	 * whitespace. For example, "/dev/block/mmcblk0p9 /system ext4 ro 0 0" yields
	 * "/dev/block/mmcblk0p9", while a "/system/fonts" entry does not match.
	 */
	public static final Pattern MOUNT_SYSTEM_PATTERN = Pattern.compile("([^\\s]*)\\s.*(/system)\\s.*");
	/**
	 * The first matching line wins. If su produced no stdout, new StringReader(null) throws, the
	 * exception is logged and null is returned.
	 */
	private String getSystemPartion() {
		String partition=null;
		
		CommandResult cr=su.runWaitFor("mount");
		String stdout=cr.stdout;
		
		try {		
			LineNumberReader lnr = new LineNumberReader(new StringReader(stdout));
			while(true) {
				String line = lnr.readLine();
				if(line == null) break;
				Matcher m = MOUNT_SYSTEM_PATTERN.matcher(line);
				if(m.matches()) {
							partition = m.group(1);
							break;
			    	}
			}
		} catch (Exception ex) {
			Log.w(TAG,ex.getMessage(),ex);
		}
		return partition;
	}
	/**
	 * The exception message is the command's stderr, which is null when the command printed
	 * nothing.
	 */
	private static void check(CommandResult cr_in) throws Exception {
		
		if(!(cr_in.success()))
			throw new Exception(cr_in.stderr);
			
	}

    /**
     * True only when external storage is mounted read-write.
     */
    private boolean SDpresent()
    {
    	return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
	
	public static final int ICS_SDK = Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	public static final String DESTINATION = "/system/fonts";
	private String getBackupFolder() {
		// For example, "/storage/emulated/0/pkg" becomes "/storage/emulated/legacy/pkg" when the
		// storage directory exists. Only the "/0/" user folder is replaced.
		String result = Environment.getExternalStorageDirectory() + "/" + ctx.getPackageName();
		if (Environment.getExternalStorageDirectory().isDirectory()) {
			result = result.replace("/0/","/legacy/");
		}
		return result;
	}
	/**
	 * Private folder that receives the bundled replacement fonts from the "fonts" assets.
	 */
	private String getTmpFontFolder() {
		return ctx.getFilesDir() + "/tmp";
	}
	/**
	 * Private folder that receives the bundled stock fonts from the "original" assets.
	 */
	private String getOrinalTmpFontFolder() {
		return ctx.getFilesDir() + "/originaltmp";
	}	

	/**
	 * A listing error leaves the array empty, so the result is an empty list rather than an
	 * exception.
	 */
	ArrayList<String> getNewFonts() {
		ArrayList<String> result = new ArrayList<String>();
		String[] fonts = new String[0];
		try {
			fonts = ctx.getAssets().list("fonts");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		for (String font : fonts) {
			Log.d(ctx.getPackageName(),"11----->" + font);		
			result.add(font);			
		}
		return result;
	}
	ArrayList<String> getOrinalFonts() {
		ArrayList<String> result = new ArrayList<String>();
		String[] fonts = new String[0];
		try {
			fonts = ctx.getAssets().list("original");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		for (String font : fonts) {
			Log.d(ctx.getPackageName(),"12----->" + font);		
			result.add(font);			
		}
		return result;
	}	
	/**
	 * DroidSans.ttf is always listed. Both branches reduce to one check, so Roboto-Regular.ttf is
	 * added only when it exists in /system/fonts, on any SDK level.
	 */
	ArrayList<String> getFonts() {
		ArrayList<String> result = new ArrayList<String>();
		result.add("DroidSans.ttf");
		String fontFile = "Roboto-Regular.ttf";
		File fontFileHandle = new File(RootHelper.DESTINATION + "/" + fontFile);
		if (Build.VERSION.SDK_INT >= RootHelper.ICS_SDK && !fontFileHandle.exists()) {
			// Roboto is missing on this ICS or later system, so it is skipped
		} else {
		    	if (fontFileHandle.exists()) {
		    		result.add(fontFile);
		    	}
		}
		return result;
	}
	/**
	 * mkdir creates only the last folder of each path. Copying starts only if the backup folder is
	 * a writable directory. Any exception stops the remaining copies and makes the result false,
	 * and finally closes the last streams that were opened.
	 */
	public boolean backup() {
		boolean result = false;
		
		File backupFolder = new File(getBackupFolder());		
		backupFolder.mkdir();
		Log.d(ctx.getPackageName(), "Creating.... " + backupFolder);
		
		File filesFolder = new File(getTmpFontFolder());
		filesFolder.mkdir();
		Log.d(ctx.getPackageName(), "Creating.... " + filesFolder);

		File filesFolderOrg = new File(getOrinalTmpFontFolder());
		filesFolderOrg.mkdir();
		Log.d(ctx.getPackageName(), "Creating.... " + filesFolderOrg);
		
		if (backupFolder.isDirectory() && backupFolder.canWrite()) {
			InputStream is = null;
			OutputStream os = null;
			try {
				for (String font : getNewFonts()) {
					Log.d(ctx.getPackageName(),"1----->" + font);
					is = ctx.getApplicationContext().getAssets()
							.open("fonts/" + font);
					File backupFile = new File(getTmpFontFolder() + "/"
							+ font);
					// Existing files are never overwritten, so the first copy made is kept across
					// runs.
					if (!backupFile.exists()) {
						os = new FileOutputStream(backupFile);
						IOUtils.copy(is, os);
						IOUtils.closeQuietly(os);
					}
					IOUtils.closeQuietly(is);
				}
				for (String font : getOrinalFonts()) {
					Log.d(ctx.getPackageName(),"2----->" + font);
					is = ctx.getApplicationContext().getAssets()
							.open("original/" + font);
					File backupFile = new File(getOrinalTmpFontFolder()+ "/"
							+ font);
					if (!backupFile.exists()) {
						os = new FileOutputStream(backupFile);
						IOUtils.copy(is, os);
						IOUtils.closeQuietly(os);
					}
					IOUtils.closeQuietly(is);
				}			
				for (String font : getFonts()) {		
					Log.d(ctx.getPackageName(),"3----->" + font);
					// System fonts are read with ordinary file access, not through su. Keeping the
					// first backup means a later run does not replace the saved originals with
					// already replaced fonts.
					File fontFileHandle = new File("/system/fonts/" + font);
					if (fontFileHandle.exists()) {
						is = new FileInputStream(fontFileHandle);
						File backupFile = new File(getBackupFolder() + "/"
								+ font);
						if (!backupFile.exists()) {
							os = new FileOutputStream(backupFile);
							IOUtils.copy(is, os);
							IOUtils.closeQuietly(os);
						}
						IOUtils.closeQuietly(is);
					}
				}
				result = true;
			} catch (Exception ex) {
				Log.w(TAG, TAG + ex);
				if (ex != null)
					ex.printStackTrace();
			} finally {
				IOUtils.closeQuietly(is);
				IOUtils.closeQuietly(os);
			}
			if (result) {
				Log.d(TAG, "Fonts were copied into the " + backupFolder);
			}
		}
		return result;
	}
}
