/*
 * Copies every byte written to it into a fixed array of streams. getInstance uses one such stream
 * as the process-wide standard output and error. On its first successful call, it shifts older
 * console logs down one slot, opens a fresh console.log, and installs a PrintStream over the new
 * file plus the original System.out. Later calls return the cached instance and ignore their
 * argument.
 */
package com.valrora.tools;

import com.valrora.mobilecommande.SysTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

public class DistributOutputStream extends OutputStream {

	private OutputStream[] outputStreams = null;
	
	public static String consoleLog = null;
	
	/**
	 * Instance : simulation du singleton
	 */
	private static DistributOutputStream instance = null;

	/**
	 * Returns null if opening the log fails; instance then stays null, so a later call repeats the
	 * rotation and the open.
	 */
	public static DistributOutputStream getInstance(String workpath) {
		if(instance == null) {
			consoleLog = workpath + "/data/log/console.log";
			
			// vérifie si le fichier console.log existe
			File f = new File(consoleLog);
			if(f.exists()) {
				// Oui, on le renomme en console_back.log et ainsi de suite pour faire un historique de log
				File backLog = new File(SysTools.currentWorkingFolder + "/data/log/console_back.log");
	
				if(backLog.exists()) {
					// Oui, on décale aussi l'historique plus ancien
					File backLog2 = new File(SysTools.currentWorkingFolder + "/data/log/console_back2.log");
					
					if(backLog.exists()) {
						// je deplace console_back2 en back3
						File backLog3 = new File(SysTools.currentWorkingFolder +"/data/log/console_back3.log");
						// Files move from the oldest slot first: back2 to back3, then back to
						// back2, then console.log to back. Backup paths use
						// SysTools.currentWorkingFolder rather than workpath.
						backLog2.renameTo(backLog3);
						
						backLog2 = new File(SysTools.currentWorkingFolder + "/data/log/console_back2.log");
					}

					backLog.renameTo(backLog2);
					
					backLog = new File(SysTools.currentWorkingFolder + "/data/log/console_back.log");
				}
				
				f.renameTo(backLog);
			}

			// créer le fichier de log
			try {
				FileOutputStream fos = new FileOutputStream(consoleLog);
				// Captured before System.setOut runs, so this is the original console stream;
				// taking it afterwards would feed output back into this instance.
				OutputStream cos = System.out;
				
				instance = new DistributOutputStream(new OutputStream[]{fos, cos});
				PrintStream ps = new PrintStream(instance);
				
				System.setErr(ps);
				System.setOut(ps);
				
				
			} catch (Exception e1) {
				e1.printStackTrace();
				return null;
			}
		}
		
		return instance;
	}
	
	public DistributOutputStream(OutputStream[] outputStreams) {
		super();
		this.outputStreams = outputStreams;
	}
	
	@Override
	public void write(int v)  throws IOException{
		// An IOException from one stream is dropped so the remaining streams still receive the
		// byte.
		for(OutputStream os : outputStreams) {
			try {
				os.write(v);
			} catch(IOException ioe) {
			}
		}
	}
	
	@Override
	public void close() throws IOException{
		for(OutputStream os : outputStreams) {
			try {
				// Closing also closes the captured original System.out.
				os.close();
			} catch(IOException ioe) {
			}
		}
	}
	
	@Override
	public void flush() throws IOException{
		for(OutputStream os : outputStreams) {
			try {
				os.flush();
			} catch(IOException ioe) {
			}
		}
	}

}
