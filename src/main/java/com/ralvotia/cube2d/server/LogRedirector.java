package com.ralvotia.cube2d.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Redirects Output to Logs */
public final class LogRedirector {
	
	/**
	 * Original console streams, kept so each rotation tees to the console, not to the previous
	 * tee.
	 */
	private PrintStream stdOut = null;
	private PrintStream stdErr = null;
	private FileOutputStream logStream = null;
	private Date startDate = null;
	
	/** Creates a new File Output Stream as well as new Print Streams */
	public LogRedirector() {
		this.stdOut = System.out;
		this.stdErr = System.err;
		try {
			File f = new File("server-logs");
			// Failure is ignored; opening the file below then fails too and output stays on the
			// console.
			if(!f.exists()) f.mkdirs();
		} catch(Exception e) {
			//nop
		}
		try {
			DateFormat dateFormat = new SimpleDateFormat("dd-MM-yy-HH-mm-ss");
			Date date = new Date();
			// Named to the second as "log-dd-MM-yy-HH-mm-ss.txt"; out and err share this one file.
			FileOutputStream output = new FileOutputStream("." + File.separator + "server-logs" + File.separator + "log-"+dateFormat.format(date)+".txt");
			TeePrintStream stdo = new TeePrintStream(output, stdOut);
			TeePrintStream stde = new TeePrintStream(output, stdErr);
			System.setOut(stdo);
			System.setErr(stde);
			logStream = output;
			// Set only on success, so startDate stays null if the file could not be opened.
			startDate = date;
		} catch(IOException e) {
			//nop
		}
	}
	
	/** Redirects all logs to a new log file */
	public final void rotateLog() {
		try {
			File f = new File("server-logs");
			if(!f.exists()) f.mkdirs();
		} catch(Exception e) {
			//nop
		}
		try {
			DateFormat dateFormat = new SimpleDateFormat("dd-MM-yy-HH-mm-ss");
			Date date = new Date();
			// Appends, so a rotation within the second the current file was named keeps its lines.
			FileOutputStream output = new FileOutputStream("." + File.separator + "server-logs" + File.separator + "log-"+dateFormat.format(date)+".txt", true);
			TeePrintStream stdo = new TeePrintStream(output, stdOut);
			TeePrintStream stde = new TeePrintStream(output, stdErr);
			// New streams go in before the old file is closed, so later prints reach the new file.
			System.setOut(stdo);
			System.setErr(stde);
			if(logStream != null) {
				logStream.close();
			}
			logStream = output;
			startDate = date;
		} catch(IOException e) {
			//nop
		}
	}
	
	/**
	 * Gets the current start date of the log redirector.
	 * @return Start date of log.
	 */
	public final Date getStartDate() {
		return startDate;
	}
	
}
